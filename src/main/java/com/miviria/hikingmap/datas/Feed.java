/*
 * Plain data holder for one feed record's counts, texts and liked flag.
 */
package com.miviria.hikingmap.datas;

public class Feed {
	public long record_id;
	public int like_cnt, comment_cnt;
	public String strDate;
	public String strDesc;
	public String userPicUrl;
	public boolean bIsLiked;
}
