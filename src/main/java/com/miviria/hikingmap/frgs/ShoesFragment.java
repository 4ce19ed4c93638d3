/*
 * The Personal handed in by HomeFragment decides whose shoes are fetched and whether the page may
 * change them. Each onResume reloads through GetUserShoesTask, so coming back from the shoes
 * editor shows fresh data. A load keeps the raw list in shoesList for the default chooser and
 * gives the adapter flat rows from buildRows, whose header types mark the sections. Choosing a
 * default runs SetDefaultShoesTask or RemoveDefaultShoesTask and then reloads.
 */
package com.miviria.hikingmap.frgs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.datas.ShoesAdapter;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetUserShoesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.RemoveDefaultShoesTask;
import com.miviria.hikingmap.frgs.utils.SetDefaultShoesTask;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * The shoes of the user whose home opened it, in three sections: the default pair, the shoes in
 * use and the retired ones. On the own list, the add button and a tap on a pair open the shoes
 * editor, and a tap on the default row chooses the default pair.
 */
public class ShoesFragment extends MWFragment {
    private static final String TAG = "ShoesFragment";

    private Context mContext;
    /**
     * Null means the own shoes.
     */
    private HomeFragment.Personal personal;

    private TextView textViewTitle;
    private ImageView imageViewAdd;
    private ListView listView;
    private LinearLayout layoutLoading;
    private ShoesAdapter shoesAdapter;
    /**
     * The pairs from the last load; empty until the first load ends, and read by
     * chooseDefaultShoes.
     */
    private ArrayList<Shoes> shoesList = new ArrayList<>();

    public static ShoesFragment newInstance(HomeFragment.Personal personal) {
        ShoesFragment fragment = new ShoesFragment();
        fragment.personal = personal;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SHOES;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_shoes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textViewTitle = view.findViewById(R.id.fragShoes_title);
        imageViewAdd = view.findViewById(R.id.fragShoes_add);
        listView = view.findViewById(R.id.fragShoes_list);
        layoutLoading = view.findViewById(R.id.fragShoes_loading);

        // Only the own page gets the add button; another user's page names that user in the title.
        if (isOwn()) {
            textViewTitle.setText(R.string.tab_my_shoes);
            imageViewAdd.setVisibility(View.VISIBLE);
            imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, null);
                }
            });
        } else {
            textViewTitle.setText(getString(R.string.tab_someone_shoes, personal._personal_name));
            imageViewAdd.setVisibility(View.GONE);
        }

        shoesAdapter = new ShoesAdapter(mContext);
        // The adapter starts with no rows until the first load ends.
        shoesAdapter.add(new ArrayList<Shoes>(), true);
        shoesAdapter.setAdapterListener(new ShoesAdapter.ShoesAdapterListener() {
            @Override
            public void onClick(Shoes shoes) {
                // On another user's page taps do nothing.
                if (!isOwn()) {
                    return;
                }
                int headerType = shoes.getHeaderType();
                // Types 0 and 3 are the default row built by buildRows; any other row is a pair
                // and opens the editor with it.
                if (headerType == 0 || headerType == 3) {
                    chooseDefaultShoes();
                } else {
                    ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, shoes);
                }
            }
        });
        listView.setAdapter(shoesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Loading here rather than in onViewCreated also refreshes the list after returning from
        // the editor.
        loadShoes();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private boolean isOwn() {
        // Example: no Personal, or one with _is_personal false, is the own page; _is_personal true
        // is someone else's.
        return personal == null || !personal._is_personal;
    }

    private void loadShoes() {
        layoutLoading.setVisibility(View.VISIBLE);
        // No Personal or an id of -1 sends null; otherwise the id goes as text, such as 42 as
        // "42".
        String queryId = (personal == null || personal._personal_id == -1) ? null : String.valueOf(personal._personal_id);
        GetUserShoesTask task = new GetUserShoesTask(mContext, queryId);
        task.setTaskCallback(new GetUserShoesTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Shoes> shoes) {
                layoutLoading.setVisibility(View.GONE);
                // A failed load (null) keeps the previous rows; the loading layer is hidden either
                // way.
                if (shoes == null || getActivity() == null) {
                    return;
                }
                shoesList = shoes;
                shoesAdapter.add(buildRows(shoes), true);
            }
        });
        task.execute();
    }

    /**
     * The default row first (the default pair with header type 0, or a "no default" row with
     * header type 3), then the shoes in use and the retired ones, each section's first row
     * carrying its header (1 and 2).
     */
    private ArrayList<Shoes> buildRows(ArrayList<Shoes> shoes) {
        ArrayList<Shoes> rows = new ArrayList<>();
        Shoes defaultRow = new Shoes();
        defaultRow.setHeaderType(3);
        defaultRow.setName(getString(R.string.tab_no_choose_default_shoes));
        // The loop does not stop at the first match, so if several pairs are flagged default the
        // last one fills the row.
        for (Shoes s : shoes) {
            if (s.isDefault()) {
                // The default row is a copy with only id, brand and model, so its header type does
                // not touch the real pair, which also appears in its own section.
                defaultRow = new Shoes();
                defaultRow.setId(s.getId());
                defaultRow.getModel().setBrandName(s.getModel().getBrandName());
                defaultRow.getModel().setName(s.getModel().getName());
                defaultRow.setHeaderType(0);
            }
        }
        rows.add(defaultRow);

        ArrayList<Shoes> active = new ArrayList<>();
        ArrayList<Shoes> retired = new ArrayList<>();
        for (Shoes s : shoes) {
            // Every pair's header is cleared first, so only the first of each section carries one.
            s.setHeaderType(-1);
            if (s.isDuty()) {
                active.add(s);
            } else {
                retired.add(s);
            }
        }
        if (active.size() > 0) {
            active.get(0).setHeaderType(1);
        }
        if (retired.size() > 0) {
            retired.get(0).setHeaderType(2);
        }
        // Example: A in use, B retired, C in use and default gives rows C's copy (0), A (1), C
        // (-1), B (2).
        rows.addAll(active);
        rows.addAll(retired);
        return rows;
    }

    /** Row 0 is "no default"; the others are the shoes in use. */
    private void chooseDefaultShoes() {
        final ArrayList<Shoes> candidates = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.tab_no_choose_default_shoes));
        // 0 selects "no default" when no pair in use is the default.
        int checked = 0;
        for (Shoes s : shoesList) {
            if (s.isDuty()) {
                candidates.add(s);
                names.add(s.getModel().getBrandName() + " " + s.getModel().getName());
                if (s.isDefault()) {
                    // Taken after the add, so the index is one based and matches names, whose row
                    // 0 is the "no default" entry; the second pair in use gives 2.
                    checked = candidates.size();
                }
            }
        }
        // Copied into a final so the click listener can compare with it.
        final int current = checked;
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.tab_choose_default_shoes)
                .setSingleChoiceItems(names.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Tapping the entry already chosen closes the dialog without a request.
                        if (which != current) {
                            // which - 1 maps a dialog row back to candidates, since names has the
                            // extra first row.
                            updateDefaultShoes(which == 0 ? null : candidates.get(which - 1));
                        }
                    }
                })
                .show();
    }

    private void updateDefaultShoes(Shoes shoes) {
        layoutLoading.setVisibility(View.VISIBLE);
        // Null removes the default; the loading layer shown above is hidden by loadShoes when it
        // ends.
        if (shoes == null) {
            RemoveDefaultShoesTask task = new RemoveDefaultShoesTask(mContext);
            task.setTaskCallback(new RemoveDefaultShoesTask.TaskCallback() {
                @Override
                public void onFinish(boolean success) {
                    // The result is not checked; reloading either way shows the current state.
                    if (getActivity() != null) {
                        loadShoes();
                    }
                }
            });
            task.execute();
        } else {
            SetDefaultShoesTask task = new SetDefaultShoesTask(mContext, shoes);
            task.setTaskCallback(new SetDefaultShoesTask.TaskCallback() {
                @Override
                public void onFinish(boolean success) {
                    if (getActivity() != null) {
                        loadShoes();
                    }
                }
            });
            task.execute();
        }
    }
}
