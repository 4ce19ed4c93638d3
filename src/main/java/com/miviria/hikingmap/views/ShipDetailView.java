/*
 * Builds a shipment detail panel from one JSON object: it fills the carrier and tracking code
 * labels and adds one row view for each element of the "ship_tracks" array. Tapping the frame
 * copies the tracking code to the system clipboard and then shows a confirmation dialog through
 * the hosting activity's fragment manager. trackingCode is set once in the constructor and is the
 * only state shared between the parsing and the click path.
 */
package com.miviria.hikingmap.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.DialogFragmentMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipDetailView extends LinearLayout{
	private static final String TAG = ShipDetailView.class.getSimpleName();
	private Context mContext;

	private LinearLayout layoutFrame;
	private LinearLayout layoutList;
	private TextView textViewCarrier;
	private TextView textViewTrackingCode;
	/**
	 * Stays empty when the JSON has no tracking code, so a tap then copies nothing and shows
	 * nothing.
	 */
	private String trackingCode = "";

	public ShipDetailView(Context context, AttributeSet attrs, JSONObject object) {
		super(context, attrs);
		mContext = context;
		this.inflate(context, R.layout.view_ship_detail, this);

		layoutFrame = (LinearLayout) findViewById(R.id.viewShipDetail_frame);
		textViewCarrier = (TextView) findViewById(R.id.viewShipDetail_carrier);
		textViewTrackingCode = (TextView) findViewById(R.id.viewShipDetail_trackingCode);
		layoutList = (LinearLayout) findViewById(R.id.viewShipDetail_trackingList);

		// A JSONException stops parsing where it occurs, but labels already set and rows already
		// added remain, so a bad element in ship_tracks still leaves the earlier rows on screen.
		try {
			if (!object.isNull("tracking_code")){
				trackingCode = object.getString("tracking_code");
				textViewTrackingCode.setText(trackingCode);
			}
			if (!object.isNull("carrier_name"))
				textViewCarrier.setText(object.getString("carrier_name"));
			if (!object.isNull("ship_tracks")) {
				JSONArray json = object.getJSONArray("ship_tracks");
				for (int i = 0; i < json.length(); i++) {
					// Only the first track gets isFollow true; for example, three tracks give
					// true, false, false.
					boolean isFollow = (i == 0);
					layoutList.addView(new ShipDetailContentView(mContext, null, json.getJSONObject(i), isFollow));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The listener is attached after the try block, so tapping still works even if parsing
		// failed part way.
		layoutFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyTrackingCode();
			}
		});

	}

	private void copyTrackingCode(){
		if (!TextUtils.isEmpty(trackingCode)){
			copyToClipboardNew(trackingCode);

			showDialog();
		}
	}

	public void copyToClipboard(String text) {
	}

	public void copyToClipboardNew(String text) {
		// The new clip replaces whatever primary clip the clipboard held before.
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Your OTP", text);
		clipboard.setPrimaryClip(clip);
	}

	private void showDialog(){
		if (!TextUtils.isEmpty(trackingCode)){
			// The cast requires the view's context to be an MWMainActivity; any other context
			// throws ClassCastException here.
			FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
			DialogFragmentMessage dialogFrg = new DialogFragmentMessage();
			dialogFrg.setDisplayContent(mContext.getString(R.string.item_copied));
			//use anonymous class to override interface function
			dialogFrg.setMessageReadListener(new DialogFragmentMessage.MessageReadListener(){
				@Override
				public void messageReadDone() {
					//nothing to do
				}
			});
			// show adds the dialog to the transaction under the class's simple name and commits
			// it.
			dialogFrg.show(ft, TAG);
		}else{
			Toast.makeText(mContext, "Copy failed", Toast.LENGTH_LONG).show();
		}
	}
}
