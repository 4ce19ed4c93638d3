/*
 * Shows sync partners in a horizontal RecyclerView built from the same layout and list id as the
 * club view. A tap on a partner with a URL and an external-browser flag of 1 opens a browser. A
 * tap on a partner with a URL and any other flag sends an in-app webview command. A tap on a
 * partner with no URL sets the global watch type and switches to the GPS watch fragment. The
 * context must be an MWMainActivity, since the constructor casts to it, and a null-URL tap casts
 * to it again.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterPartners;
import com.miviria.hikingmap.datas.SyncPartner;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclePartnersView extends RelativeLayout {

	private RecyclerView recyclerViewPartner;
	private AdapterPartners adapterPartners;
	private Context mContext;
	private ArrayList<SyncPartner> syncPartners;
	private MwPref mwPref;

	public RecyclePartnersView(Context context, AttributeSet attrs, ArrayList<SyncPartner> syncPartners) {
		super(context, attrs);
		RecycleGroupsView.inflate(context, R.layout.view_recycle_groups, this);
		mContext = context;
		this.syncPartners = syncPartners;
		// Throws ClassCastException if this view is created with any other context type.
		mwPref = ((MWMainActivity) context).getPref();

		findViews();
		initViews();
	}

	private void findViews() {

		recyclerViewPartner = (RecyclerView) findViewById(R.id.viewRecycleGroups_list);

	}

	private void initViews() {

		recyclerViewPartner.setHasFixedSize(true);
		// The caller's partner list is handed directly to the adapter.
		adapterPartners = new AdapterPartners(mContext, syncPartners);
		recyclerViewPartner.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
		recyclerViewPartner.setAdapter(adapterPartners);
		adapterPartners.setAdapterListener(new AdapterPartners.AdapterPartnersListener() {
			@Override
			public void onSelectPartner(SyncPartner partner) {

				if (partner != null) {
					String url = partner.getUrl();
					if (url != null) {
						if (partner.getExternalBrowser() == 1) {
							openExternalBrowser(url);
						} else {
							displaySyncView(url);
						}
					} else {
						// The shared watch type is set before the fragment switch starts.
						Consts.watchType = partner.getWatchType();
						((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GPSWATCH, false, true, null);
					}
				}
			}
		});
	}

	/**
	 * Call ACTION_VIEW to open the browser
	 */
	private void openExternalBrowser(String syncUrl) {

		// The browser receives the URL returned by genUrlOauth, not the raw sync URL.
		final String url = mwPref.genUrlOauth(syncUrl);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mContext.startActivity(browserIntent);
	}

	/**
	 * Opens the sync URL in the app's web view
	 */
	private void displaySyncView(String syncUrl) {

		try {
			// Builds a command object with cmd "webview", auth "1" and the sync URL, and sends its
			// text with the "mwapp:" prefix. If building it throws JSONException, the error is
			// only printed and nothing opens.
			JSONObject request = new JSONObject();
			request.put("cmd", "webview");
			request.put("auth", "1");
			request.put("url", syncUrl);

			UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + request.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
