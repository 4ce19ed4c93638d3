/*
 * Sorts MWBleDevice objects by descending getRssi, so -40 comes before -70.
 */
package com.miviria.hikingmap.datas;

import java.util.Comparator;

public class MWDeviceRssiComparator implements Comparator<MWBleDevice>{

	@Override
	public int compare(MWBleDevice site1, MWBleDevice site2) {
		// strongest signal first
		return (site2.getRssi() - site1.getRssi());
	}

}
