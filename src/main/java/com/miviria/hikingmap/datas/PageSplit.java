/*
 * Mutable holder for one selectable page entry: an int resource id, a description and a selected
 * flag, set and read through plain accessors with no checks.
 */
package com.miviria.hikingmap.datas;

public class PageSplit {

	private int resId;
	private String description;
	private boolean selectStatus;

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return this.resId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setSelectStatus(boolean selectStatus) {
		this.selectStatus = selectStatus;
	}

	public boolean getSelectStatus() {
		return this.selectStatus;
	}
}
