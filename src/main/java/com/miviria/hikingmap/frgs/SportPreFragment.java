/*
 * Shows how good the GPS signal is before a workout and only lets the user go on to the map page
 * while GPS is on. onViewCreated builds the views, a GdLocation that reports back to this
 * fragment, and the back and Go handlers. onResume and onPause register the page with
 * MWMainActivity through addFrag and removeFrag, and pass the same call on to the location helper.
 * Each GPS fix then rewrites the status text and icon from its accuracy, while the other location
 * callbacks change nothing.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.locations.GdLocation;

/**
 * The step before an outdoor workout: it listens for GPS fixes and shows how good the signal is,
 * and "Go" moves on to the map, where the workout is recorded.
 */
public class SportPreFragment extends MWFragment implements GdLocation.Event {

    private static final String TAG = "SportPreFragment";

    private Context mContext;
    private GdLocation _gd_location = null;

    private LinearLayout layoutBack;
    private ImageView imageViewGps;
    private TextView textViewGps;
    private Button buttonGo;

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SPORT_PRE;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sport_pre, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutBack = (LinearLayout) view.findViewById(R.id.fragSportPre_back);
        imageViewGps = (ImageView) view.findViewById(R.id.fragSportPre_gpsIcon);
        textViewGps = (TextView) view.findViewById(R.id.fragSportPre_gpsStatus);
        buttonGo = (Button) view.findViewById(R.id.fragSportPre_go);

        // Created once per view and given this fragment as its GdLocation.Event, so fixes arrive
        // in onLocationChanged and the other callbacks below.
        _gd_location = new GdLocation(getActivity(), this);

        // Until the first GPS fix the screen waits for the signal.
        imageViewGps.setImageResource(R.drawable.ic_gps);
        textViewGps.setText(R.string.wait_gps_signal);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go never leaves the page with GPS off: it shows the helper's disabled alert and
                // returns, and the map page opens only once isGPSEnable reports true.
                if (!_gd_location.isGPSEnable()) {
                    _gd_location.createGpsDisabledAlert();
                    return;
                }
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.MAP, false, true, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // _gd_location is set only in onViewCreated, hence the null checks here and in onPause.
        if (_gd_location != null) {
            _gd_location.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        if (_gd_location != null) {
            _gd_location.onPause();
        }
    }

    /**
     * Only GPS-provider fixes count: an accuracy of 50 m or better is strong, up to 300 m okay,
     * and worse is weak.
     */
    @Override
    public void onLocationChanged(int what, Location location) {
        // A fix can still arrive after the fragment is detached, when its views must not be
        // touched; fixes from any provider other than GPS are dropped so that only GPS accuracy is
        // judged.
        if (!isAdded() || !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            return;
        }
        float accuracy = location.getAccuracy();
        // The bounds are inclusive: 50.0 m is strong, 120 m is okay and 300.5 m is weak; strong
        // and okay share the lit icon, and weak goes back to the waiting icon.
        if (accuracy <= 50.0f) {
            textViewGps.setText(R.string.gps_strong);
            imageViewGps.setImageResource(R.drawable.ic_gps_h);
        } else if (accuracy <= 300.0f) {
            textViewGps.setText(R.string.gps_okay);
            imageViewGps.setImageResource(R.drawable.ic_gps_h);
        } else {
            textViewGps.setText(R.string.gps_weak);
            imageViewGps.setImageResource(R.drawable.ic_gps);
        }
    }

    /**
     * Provider and status changes leave the status text as it is; only a new GPS fix changes it.
     */
    @Override
    public void onProviderDisabled(int where) {
    }

    @Override
    public void onProviderEnabled(int where) {
    }

    @Override
    public void onStatusChanged(int what, int state, Bundle bundle) {
    }

    @Override
    public void onGPSStatusEvent(int event) {
    }
}
