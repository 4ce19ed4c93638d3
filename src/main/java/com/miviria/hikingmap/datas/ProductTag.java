/*
 * Turns a JSON array of product tags into ProductTag objects that each hold a title and two color
 * strings. getInstances calls the private newInstance for each element and keeps only the tags
 * that have all three keys.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTag {
	private String title;
	private String colorFront;
	private String colorBackground;

	public void setColorBackground(String colorBackground) {
		this.colorBackground = colorBackground;
	}

	public String getColorBackground() {
		return colorBackground;
	}

	public void setColorFront(String colorFront) {
		this.colorFront = colorFront;
	}

	public String getColorFront() {
		return colorFront;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public static ArrayList<ProductTag> getInstances(JSONArray _tags) {
		ArrayList<ProductTag> instances = new ArrayList<ProductTag>();
		try {
			// A null or empty array gives an empty list. An element that is not an object stops
			// the loop but keeps the tags added before it.
			if (_tags == null || _tags.length() <= 0)
				return instances;

			for (int i = 0; i < _tags.length(); i++) {
				ProductTag t = newInstance(_tags.getJSONObject(i));
				if (t != null)
					instances.add(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return instances;
	}

	private static ProductTag newInstance(JSONObject _o) {
		ProductTag tag = null;
		try {
			// A tag missing any of background_color, font_color or title comes back as null and is
			// skipped by getInstances.
			if (_o.isNull("background_color") || _o.isNull("font_color") || _o.isNull("title"))
				return null;

			tag = new ProductTag();
			tag.setColorBackground(_o.getString("background_color"));
			tag.setColorFront(_o.getString("font_color"));
			tag.setTitle(_o.getString("title"));
			return tag;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tag;
	}
}
