/*
 * Plain holder for one banner's image URL and the link sent when it is tapped.
 */
package com.miviria.hikingmap.datas;

public class Banner {
    public String imgUrl;
    public String linkUrl;
}
