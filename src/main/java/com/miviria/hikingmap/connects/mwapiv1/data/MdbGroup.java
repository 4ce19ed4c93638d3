package com.miviria.hikingmap.connects.mwapiv1.data;

/**
 * A club as the club answers list one; the club's name is the name of this object.
 */
public class MdbGroup extends MdbObj {
}
