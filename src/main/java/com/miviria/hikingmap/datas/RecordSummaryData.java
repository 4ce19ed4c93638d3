/*
 * Mutable holder of public fields; _personal_id starts at -1 and _is_personal at true.
 */
package com.miviria.hikingmap.datas;

public class RecordSummaryData {
	public UserProfile _user_profile;
    public String _personal_name;
    public long _personal_id = -1;
    public boolean _is_personal = true;
	public RecordSummaryNew recordSummary;
	public int type;
	public int year;
	public int month;
}
