/*
 * Builds one PersonalEditShoesView over the page's root layout and lets it show and change the
 * shoes, passing it the owner's id and whether the page belongs to someone else. The view reports
 * add, edit and remove requests back as events. Add and edit open an editing dialog whose save
 * runs UpdateShoesTask; remove asks for confirmation and runs DeleteShoesTask. Each task's result
 * is applied to the same view in place as an added, updated or deleted row, instead of loading the
 * list again, and a failure only shows a message.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.frgs.utils.DeleteShoesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.UpdateShoesTask;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.PersonalEditShoesView;
import com.miviria.hikingmap.views.ShoesEditView;

/**
 * The older shoes page: the user's shoes in default, in-use and retired sections
 * (PersonalEditShoesView), where the own shoes are added, edited (ShoesEditView in a dialog) and
 * removed. Given a Like, it shows that user's shoes without the editing.
 */
public class ShoesEditFragment extends MWFragment {
    private static final String TAG = "ShoesEditFragment";

    private Context mContext;
    /**
     * Taken from the host activity in onAttach and shared with both the list view and each edit
     * dialog.
     */
    private MwPref mwPref;
    /**
     * Null when the page shows the own shoes; set only by the one-argument newInstance.
     */
    private Like mLike;
    private PersonalEditShoesView shoesView;

    public static ShoesEditFragment newInstance() {
        return new ShoesEditFragment();
    }

    public static ShoesEditFragment newInstance(Like like) {
        ShoesEditFragment fragment = new ShoesEditFragment();
        fragment.mLike = like;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MY_SHOES_LIST;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_shoes_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.shoesEditFrag_title);
        // With no Like these stay -1 and false; both go to PersonalEditShoesView as they are.
        long uid = -1;
        boolean isPersonal = false;
        if (mLike != null) {
            // The Like id is a string and must parse as a long, otherwise a NumberFormatException
            // ends view creation.
            uid = Long.parseLong(mLike.getId());
            isPersonal = true;
            title.setText(getString(R.string.tab_someone_shoes, mLike.getName()));
        } else {
            title.setText(R.string.tab_my_shoes);
        }
        // The inflated root is cast to RelativeLayout, so the layout's root must be one.
        shoesView = new PersonalEditShoesView(mwPref, (RelativeLayout) view, new PersonalEditShoesView.Event() {
            @Override
            public void doAction(PersonalEditShoesView.EventType type, Shoes shoes) {
                switch (type) {
                    case SHOES_ADD:
                    case SHOES_EDIT:
                        editShoes(shoes);
                        break;
                    case SHOES_REMOVE:
                        removeShoes(shoes);
                        break;
                    // Other event types are ignored.
                    default:
                        break;
                }
            }
        }, uid, isPersonal);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /** A null pair adds new shoes. */
    private void editShoes(final Shoes shoes) {
        // The edit view holds the dialog's fields and is asked, on save, whether anything changed.
        final ShoesEditView editView = new ShoesEditView(mContext, mwPref, shoes, null);
        new AlertDialog.Builder(mContext)
                .setTitle(shoes == null ? R.string.user_shoes_add_shoes : R.string.tab_shoes_edit)
                .setView(editView.getView())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchanged shoes are not sent; new ones always are.
                        if (editView.updateShoes() || editView.isNew()) {
                            saveShoes(editView.getShoes(), editView.isNew());
                        }
                    }
                })
                .show();
    }

    /**
     * isNew decides whether the result adds a row or replaces one.
     */
    private void saveShoes(Shoes shoes, final boolean isNew) {
        // Only an existing pair has a row to show progress on.
        if (!isNew) {
            shoesView.setActionProgressBar(shoes);
        }
        UpdateShoesTask task = new UpdateShoesTask(mContext, shoes);
        task.setTaskCallback(new UpdateShoesTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Shoes shoes) {
                // The task may finish after the page has gone; its result is then dropped.
                if (getActivity() == null) {
                    return;
                }
                if (success) {
                    if (isNew) {
                        // The row is built from the shoes the task returns, not from the ones
                        // sent.
                        shoesView.addShoes(shoes, null);
                    } else {
                        shoesView.updateShoes(shoes);
                    }
                } else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                }
            }
        });
        task.execute();
    }

    private void removeShoes(final Shoes shoes) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.confirm_to_delete_shoes)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs only after the user confirms.
                        DeleteShoesTask task = new DeleteShoesTask(mContext, shoes);
                        task.setTaskCallback(new DeleteShoesTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean success, Shoes shoes) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (success) {
                                    // The row is removed only when the task reports success; a
                                    // failure shows the save-failed message and keeps the row.
                                    shoesView.delShoes(shoes);
                                } else {
                                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                                }
                            }
                        });
                        task.execute();
                    }
                })
                .show();
    }
}
