/*
 * Describes one training entry in one of two shapes, chosen by the constructor. Type 0 carries
 * intnesity and duration, while type 1 carries an image, a YouTube key, part, kg, times and secs.
 * Both shapes share name, url, rep and rest, and every field has a getter and a setter.
 */
package com.miviria.hikingmap.datas;

public class TrainingSession {
    /**
     * The constructors set this to 0 or 1. setType changes only this value, not which of the other
     * fields hold data.
     */
    private int type = 0;
    private String name;
    private String intnesity;
    private String url;
    private String img;
    private String youtubeKey;
    private String duration;
    private String rep;
    private String rest;
    private String part;
    private String kg;
    private String times;
    private int secs;

    /**
     * Builds a type 0 session. img, youtubeKey, part, kg and times stay null, and secs stays 0.
     */
    public TrainingSession(String name, String intnesity, String url, String duration, String rep, String rest) {
        this.type = 0;
        this.name = name;
        this.intnesity = intnesity;
        this.url = url;
        this.duration = duration;
        this.rep = rep;
        this.rest = rest;
    }

    /**
     * Builds a type 1 session. intnesity and duration stay null.
     */
    public TrainingSession(String name, String url, String img, String youtubeKey, String rep, String rest, String part, String kg, String times, int secs) {
        this.type = 1;
        this.name = name;
        this.url = url;
        this.img = img;
        this.youtubeKey = youtubeKey;
        this.rep = rep;
        this.rest = rest;
        this.part = part;
        this.kg = kg;
        this.times = times;
        this.secs = secs;
    }

    /**
     * Callers can branch on this value to know which group of fields the constructor filled.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntnesity() {
        return intnesity;
    }

    public void setIntnesity(String intnesity) {
        this.intnesity = intnesity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRep() {
        return rep;
    }

    public void setRep(String rep) {
        this.rep = rep;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getKg() {
        return kg;
    }

    public void setKg(String kg) {
        this.kg = kg;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * Unlike the string fields rep, rest and times, this is an int. It is 0 for a type 0 session
     * unless setSecs is called.
     */
    public int getSecs() {
        return secs;
    }

    public void setSecs(int secs) {
        this.secs = secs;
    }
}
