/*
 * Shows the app version and the map data version read from MwPref, and pops the back stack when
 * the back layout is tapped. The preference object comes from the host MWMainActivity in onAttach,
 * before onViewCreated reads it.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class MapAboutFragment extends MWFragment {
    private Context mContext;
    private MwPref mwPref;

    //init views
    private TextView textViewAppVer, textViewMapVer;
    private LinearLayout layoutBack;

    public static MapAboutFragment newInstance() { return new MapAboutFragment(); }

    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity context){
        super.onAttach(context);

        this.mContext = context;
        this.mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_map_about, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // findViews must come first, because initView reads the three view fields that it sets.
        findViews(view);
        initView();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }


    private void initView(){
        textViewAppVer.setText("App: " + mwPref.getAppVersion());
        // The label prefix is fixed text rather than a string resource, so it does not change with
        // the app's locale.
        textViewMapVer.setText("圖資: " + mwPref.getOsmVer());

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the most recent back-stack entry of the activity's support FragmentManager
                // instead of switching fragments through MWMainActivity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void findViews(View view){
        textViewAppVer = view.findViewById(R.id.fragMapAbout_appVer);
        textViewMapVer = view.findViewById(R.id.fragMapAbout_mapVer);
        layoutBack = view.findViewById(R.id.fragMapAbout_back);
    }

}
