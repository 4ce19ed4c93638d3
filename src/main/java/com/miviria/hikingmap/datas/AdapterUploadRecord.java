/*
 * Shows uploaded training records in a RecyclerView, each held as a JSON string, with the record
 * id, its upload time and a privacy spinner. Binding parses the row's JSON and fills the text
 * views. It wires the edit button to TrLoadRecordTask and the spinner to SetupRecordPrivacyTask,
 * both keyed by that row's record id. The privacy preselected in every spinner comes from the
 * user's stored preference, read through the activity's MwPref. Rows arrive in bulk through add or
 * one at a time through append, and each call redraws the whole list.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.SetupRecordPrivacyTask;
import com.miviria.hikingmap.frgs.utils.TrLoadRecordTask;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterUploadRecord extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterUploadRecord.class.getSimpleName();

    private Context mContext = null;
    /**
     * Each entry is a JSON object string that needs record_id and datetime_utc. The field can end
     * up holding the very list given to the constructor or to add, since both assign the
     * reference.
     */
    private ArrayList<String> mList;
    private LayoutInflater mInflater;
    private MwPref mwPref;

    public AdapterUploadRecord(Context context, ArrayList<String> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        // The context must be an MWMainActivity, because the preference store is fetched through
        // this cast; any other context makes construction throw ClassCastException.
        mwPref = ((MWMainActivity)mContext).getPref();
    }
    /**
     * Total items count.
     */
    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }
    /**
     * Layout Viewholder.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;

        protected TextView textViewRid;
        protected TextView textViewDate;
        protected Button buttonEdit;
        protected Spinner spinnerPrivacy;

        public ListHolder(View view) {
            super(view);
            layoutFrame = (LinearLayout) view.findViewById(R.id.itemViewRecord);
            textViewRid = (TextView) view.findViewById(R.id.itemViewRecord_rid);
            textViewDate = (TextView) view.findViewById(R.id.itemViewRecord_date);
            buttonEdit = (Button)view.findViewById(R.id.itemViewRecord_edit);
            spinnerPrivacy = (Spinner)view.findViewById(R.id.itemViewRecord_spinnerPrivacy);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View item = mInflater.inflate(R.layout.item_view_record, parent, false);
        return new ListHolder(item);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ListHolder) {
            final ListHolder listHolder = (ListHolder)holder;
            String jsonStr = mList.get(position);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A row whose record_id or datetime_utc is absent or JSON null returns here, so
                // the recycled holder keeps the texts and listeners from its previous binding.
                if (jsonObject.isNull("record_id") || jsonObject.isNull("datetime_utc")) return;

                final String recordId = jsonObject.getString("record_id");
                long second = jsonObject.getLong("datetime_utc");
                // datetime_utc is in seconds, while Date takes milliseconds, so a value of 90
                // becomes 90000.
                Date date = new Date(second * 1000);
                CharSequence time = DateFormat.format("yyyy-MM-dd kk:mm:ss", date);

                // recordId is captured per binding, so rebinding a recycled holder replaces the
                // listener with one for the new row.
                listHolder.buttonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prepareEditRecord(recordId);
                    }
                });


                listHolder.textViewRid.setText(mContext.getString(R.string.tab_race_record) + ": " + recordId);
                listHolder.textViewDate.setText(mContext.getString(R.string.date) + ": " + time.toString());

                // A fresh adapter and the preference-based selection are applied on every bind, so
                // a recycled spinner is reset rather than keeping another row's pick.
                initPrivacy(listHolder.spinnerPrivacy);
                listHolder.spinnerPrivacy.setOnItemSelectedListener(null);
                // The listener is attached only after the selection is set; each pick sends the
                // chosen position's privacy type for this row's record.
                listHolder.spinnerPrivacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        setupPrivacy(recordId, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } catch (JSONException e) {
                // Malformed JSON is only logged, and the holder keeps its previous contents.
                e.printStackTrace();
            }
        }
    }
    /**
     * Fills the spinner with the privacy_settings labels and selects the index that
     * TrainingRecord.getPrivacyIndex maps the stored user privacy to; passing false to
     * setSelection skips the animation.
     */
    private void initPrivacy(Spinner spinnerPrivacy) {
        String[] spinnerText = mContext.getResources().getStringArray(R.array.privacy_settings);
        ArrayAdapter<String> arraySportAdapter = new ArrayAdapter<>(mContext,
                R.layout.sport_spinner_text, spinnerText);
        arraySportAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text_left);
        spinnerPrivacy.setAdapter(arraySportAdapter);
        int privacy = mwPref.getUserPrivacy();
        int index = TrainingRecord.getPrivacyIndex(privacy);
        spinnerPrivacy.setSelection(index, false);
    }
    private void setupPrivacy(final String recordId, int position) {
        // The spinner position is mapped to a privacy type, which is sent as a decimal string, so
        // type 2 becomes "2". The callback ignores the result, so the spinner keeps the new choice
        // even if the task fails.
        int i = TrainingRecord.getPrivacyType(position);
        String id = recordId;
        String privacy = "" + i;
        Log.e(TAG, id + " setupPrivacy: " + privacy);
        SetupRecordPrivacyTask task = new SetupRecordPrivacyTask(mContext, recordId, privacy);
        task.setTaskCallback(new SetupRecordPrivacyTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {

            }
        });
        task.execute();
    }

    private void prepareEditRecord(String recordId) {
        Log.e(TAG, "prepareEditRecord recordId: " + recordId);

        (new TrLoadRecordTask(mContext, recordId)).execute();
    }
    /**
     * Append multiple list items into the tail.
     *
     * @param list
     * @param clearDatas true will clean all items in the list if it has before.
     */
    public void add(ArrayList<String> list, boolean clearDatas) {
        // With no list yet, the caller's list is adopted as it is and clearDatas is ignored, and a
        // null list leaves the adapter empty. Otherwise the existing list is cleared when asked,
        // and a null argument only clears it.
        if (mList == null) {
            mList = list;
        } else {
            if (clearDatas)
                mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
        }
        this.notifyDataSetChanged();
    }
    /**
     * Append one item into the tail of the adapter.
     * @param item
     */
    public void append(String item) {
        // mList must already be set. The item is added and the list refreshed on the main looper,
        // where the list is read, whichever thread calls this.
        if (item != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mList.add(item);
                    AdapterUploadRecord.this.notifyDataSetChanged();
                }
            });
        }
    }
}
