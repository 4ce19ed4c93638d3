/*
 * Shows the status and time from a JSON object as two lines of text. The constructor inflates the
 * layout, hides the upper section when isBaySite is true, and fills the text. A JSONException is
 * only printed, which leaves the text empty.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipDetailContentView extends LinearLayout {

	private Context mContext;
	private TextView textViewContent;
	private LinearLayout layoutL1;

	public ShipDetailContentView(Context context, AttributeSet attrs, JSONObject jsonObject, boolean isBaySite) {
		super(context, attrs);
		this.mContext = context;

		inflate(context, R.layout.view_ship_detail_content, this);
		layoutL1 = findViewById(R.id.viewShipDetailContent_l);
		if (isBaySite) {
			layoutL1.setVisibility(GONE);
		}

		findViews();
		try {
			initViews(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {

		textViewContent = (TextView) findViewById(R.id.viewShipDetailContent_str);
	}

	/**
	 * Shows status and time when both are present
	 */
	private void initViews(JSONObject jsonObject) throws JSONException {

		// isNull is true both for missing keys and for JSON null. If either value is absent, the
		// text is left unchanged. Otherwise status and time are shown on two lines.
		if (!jsonObject.isNull("time") && !jsonObject.isNull("status")) {
			String time = jsonObject.getString("time");
			textViewContent.setText(String.format("%s\n%s", jsonObject.getString("status"), time));
		}
	}
}
