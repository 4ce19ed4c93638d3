package com.miviria.hikingmap.contents;

/**
 * One cached backend answer: the api id the client gives the endpoint, the query string the
 * answer belongs to and the answer text.
 */
public class MWApi {
    private int _mwapi_id;
    private String _q_str;
    private String _r_str;

    public int getMWApiId() {
        return _mwapi_id;
    }

    public void setMWApiId(int id) {
        _mwapi_id = id;
    }

    public String getQStr() {
        return _q_str;
    }

    public void setQStr(String q_str) {
        _q_str = q_str;
    }

    public String getRStr() {
        return _r_str;
    }

    public void setRStr(String r_str) {
        _r_str = r_str;
    }
}
