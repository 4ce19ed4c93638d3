/*
 * Plain holder for one chat message: author id, name and image, text, photo, thumbnail and video
 * links, read flag and timestamps. Fields are package-private, so classes in this package can
 * reach them directly. ClubChat extends it with a club id, and ChatCache fills it from and writes
 * it to its table.
 */
package com.miviria.hikingmap.datas;

public class ChatItem {
    long userId;
    String userName;
    String imgUrl;
    String description;
    String photoLink;
    long createTime;
    /**
     * Filled from the server's update_time when parsed. ChatCache's update overwrites the stored
     * value when marking messages read.
     */
    long updateTime;
    String youtubeLink;
    String thumbnailLink;
    /**
     * ChatCache stores 0 for unread and 1 for read. It forces 0 on insert, and JSON parsing never
     * sets this field, so it is 0 unless a caller sets it.
     */
    long readStatus;

    public void setReadStatus(long readStatus){
        this.readStatus = readStatus;
    }

    public long getReadStatus(){
        return this.readStatus;
    }

    public void setThumbnailLink(String thumbnailLink) {this.thumbnailLink = thumbnailLink;}

    public String getThumbnailLink() {return this.thumbnailLink;}

    public void setYoutubeLink(String youtubeLink){
        this.youtubeLink = youtubeLink;
    }

    public String getYoutubeLink(){
        return this.youtubeLink;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setPhotoLink(String link) {
        this.photoLink = link;
    }

    public String getPhotoLink() {
        return this.photoLink;
    }


    public void setUserId(long userId){
        this.userId = userId;
    }

    public long getUserId(){
        return this.userId;
    }

    public void setUserName(String name){
        this.userName = name;
    }

    public String getUserName(){
        return this.userName;
    }

    public void setImgUrl(String url){
        this.imgUrl = url;
    }

    public String getImgUrl(){
        return this.imgUrl;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return this.description;
    }

    public void setUpdateTime(long updateTime){
        this.updateTime = updateTime;
    }

    public long getUpdateTime(){
        return this.updateTime;
    }

}
