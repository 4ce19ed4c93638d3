/*
 * Shows a device's settings as a scrolling list of byte-array records and reports the user's edits
 * back through AdapterListener. Each record carries a group id at index 1, an item id at index 2
 * and the value from index 3. getItemViewType returns the item id, so onCreateViewHolder uses it
 * to pick one of three row layouts: a number field, a spinner, or a read-only text row.
 * onBindViewHolder decodes the value for that layout, shows a group header where a new group
 * starts, and wires the input so edits call onModify and detail rows call pageDetail.
 * updateSetting and add change the backing list and redraw all rows.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.DatePickerView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class AdapterSettingConfig extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterSettingConfig";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so add and updateSetting also change the caller's list.
     */
    private ArrayList<byte[]> mList;
    /**
     * Taken from the hosting MWMainActivity when the adapter is built.
     */
    private MwPref mwPref;
    private AdapterListener adapterListener = null;

    /**
     * onModify gets the row's group id, item id and new value; pageDetail gets the whole record so
     * another page can edit items that need more than one value.
     */
    public interface AdapterListener {
        void onModify(int parent, int item, int value);
        void pageDetail(byte[] buf);
    }

    /**
     * The context must be an MWMainActivity, since the cast here and the date dialog code depend
     * on it; any other Context throws ClassCastException.
     */
    public AdapterSettingConfig(Context context, ArrayList<byte[]> list) {
        mContext = context;
        mwPref = ((MWMainActivity) mContext).getPref();
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setupAdapterListener(AdapterListener l) {
        adapterListener = l;
    }

    /**
     * Every record whose group and item ids (bytes 1 and 2) match the buffer is replaced by the
     * buffer itself, after byte 0 of the buffer is set to 0x20, so the caller's array is changed
     * too. The buffer needs at least three bytes. If nothing matches, the list stays the same but
     * all rows are still redrawn.
     */
    public void updateSetting(byte[] buffer) {
        if (null != mList && mList.size() > 0) {
            for (int i=0; i<mList.size(); ++i) {
                byte[] bytes = mList.get(i);
                if (bytes[1] == buffer[1] && bytes[2] == buffer[2]) {
                    buffer[0] = 0x20;
                    mList.set(i, buffer);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is the item id from getItemViewType. Ids 2, 4–7, 9, 17 and 18 get a
        // spinner row, ids 8 and 10–16 a read-only text row, and any other id, such as 3, the
        // editable number row.
        if (i == 2 || i == 4 || i == 5 || i == 6
                || i == 7 || i == 9 || i == 17 || i == 18 ) {
            View view = mInflater.inflate(R.layout.item_spinner_view, viewGroup, false);
            return new ViewHolderSpinner(view);
        }
        if (i == 8 || i == 10 || i == 11 || i == 12
                || i == 13 || i == 14 || i == 15 || i == 16 ) {
            View view = mInflater.inflate(R.layout.item_text_with_text, viewGroup, false);
            return new ViewHolderNormalText(view);
        }
        View view = mInflater.inflate(R.layout.item_text_with_edittext, viewGroup, false);
        return new ViewHolderNormal(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final byte[] bytes = mList.get(i);
        // A null record leaves the row showing whatever the recycled holder held before.
        if (null == bytes) {
            return;
        }

        // show the group header only on the first item of each group
        int init = 1;
        // The first row and any row whose group differs from the previous record's get a header. A
        // null previous record also hides the header.
        if ( i != 0 ) {
            byte[] tempBytes = mList.get(i - 1);
            if ( tempBytes == null || tempBytes[1] == bytes[1]) {
                init = 0;
            }
        }

        byte groupId = bytes[1];
        byte itemId = bytes[2];
        final int gid = groupId;
        final int iid = itemId;

        // Only item ids 2 through 18 are bound; rows for other ids keep their recycled content.
        if (iid <= 1 || iid > 18) {
            return;
        }

        if (viewHolder instanceof ViewHolderNormalText) {
            ((ViewHolderNormalText) viewHolder).header.setVisibility(View.GONE);
            if (init != 0) {
                ((ViewHolderNormalText) viewHolder).header.setText(getGroupName(groupId));
                ((ViewHolderNormalText) viewHolder).header.setVisibility(View.VISIBLE);
            }

            String title = ((iid) + "");
            String value = "";


            if (iid==8) {
                // The birthday stores the year as an offset from 1914 and the month and day
                // counted from zero. For example, bytes 100, 2, 8 give 2014/3/9.
                final int year = bytes[3]+1914;
                final int month = bytes[4]+1;
                final int day = bytes[5]+1;
                title = "生日";
                value = String.format("%d/%d/%d", year, month, day);
                ((ViewHolderNormalText) viewHolder).textViewTitle.setText(title);
                ((ViewHolderNormalText) viewHolder).textViewValue.setText(value);

                ((ViewHolderNormalText) viewHolder).textViewValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final DatePickerView dpv = new DatePickerView(mContext);
                        dpv.setDate(year, month, day);
                        dpv.setYearPickerRange(1914, 2018);
                        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
                        // Any dialog already shown under this tag is removed in the same
                        // transaction before the new one is added, so only one date dialog is open
                        // at a time.
                        Fragment prev = ((MWMainActivity) mContext).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        SimpleDlg simpleDlg = new SimpleDlg(mContext);
                        simpleDlg.setTitle(R.string.date);
                        simpleDlg.setView(dpv.getView());
                        simpleDlg.setOnOkClick(new SimpleDlg.onOKClick() {
                            @Override
                            public void okClick(View view) {
                                // The picker is read from the clicked view's tag. If that tag is
                                // null, the row and the listener are left unchanged.
                                DatePickerView dpv = (DatePickerView) view.getTag();
                                if (null != dpv) {
                                    Calendar calendar = dpv.getCalendar();
                                    String date = String.valueOf(calendar.get(Calendar.YEAR)) + "/";
                                    date += String.valueOf(calendar.get(Calendar.MONTH)+1) + "/";
                                    date += String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                                    ((ViewHolderNormalText) viewHolder).textViewValue.setText(date);
                                    if (null != adapterListener) {
                                        // The date is sent as yyyymmdd. For example, 2014/3/9
                                        // becomes 20140309.
                                        String replace = String.format("%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                                        int newValue = Integer.valueOf(replace);
                                        // Only the text view and the listener see the new date;
                                        // the record in mList keeps its old bytes until
                                        // updateSetting replaces it.
                                        adapterListener.onModify(groupId, iid, newValue);
                                    }
                                }
                            }
                        });
                        simpleDlg.show(ft, "simple_dlg_tag");
                    }
                });
            } else if (iid==10) {
                byte[] data = new byte[1];
                data = Arrays.copyOfRange(bytes, 3, 3+data.length);
                // Byte 3 holds the auto-lap mode: 0 off, 1 by distance, 2 by time, 3 by position.
                // Any other value leaves the value text empty.
                int autoLap = Consts.byte2Int(data, 0, data.length);
                title = "自動計圈";
                switch (autoLap) {
                    case 0:
                        value = "關閉";
                        break;
                    case 1:
                    case 2:
                        value = getAutoLapValue(bytes);
                        break;
                    case 3:
                        value = "依位置";
                        break;
                    default:
                        break;
                }
                ((ViewHolderNormalText) viewHolder).textViewTitle.setText(title);
                ((ViewHolderNormalText) viewHolder).textViewValue.setText(value);
                ((ViewHolderNormalText) viewHolder).textViewValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != adapterListener) {
                            // Tapping the value hands the full record to the listener so the mode
                            // and its amount can be edited on another page.
                            adapterListener.pageDetail(bytes);
                        }
                    }
                });
            } else if (iid==11 || iid==12 || iid==13 || iid==14 || iid==15 || iid==16){
                // Items 11–16 take their title from the item id. Their value text is built by
                // getDisplayItems, and a tap anywhere on the row frame opens the detail page.
                switch (iid) {
                    case 11:
                        title = mContext.getString(R.string.item_page_1);
                        break;
                    case 12:
                        title = mContext.getString(R.string.item_page_2);
                        break;
                    case 13:
                        title = mContext.getString(R.string.item_page_3);
                        break;
                    case 14:
                        title = mContext.getString(R.string.item_page_4);
                        break;
                    case 15:
                        title = mContext.getString(R.string.lap_count);
                        break;
                    case 16:
                        title = mContext.getString(R.string.home_title_my_race);
                        break;
                }

                value = getDisplayItems(bytes);

                ((ViewHolderNormalText) viewHolder).textViewTitle.setText(title);
                ((ViewHolderNormalText) viewHolder).textViewValue.setText(value);
                ((ViewHolderNormalText) viewHolder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != adapterListener) {
                            adapterListener.pageDetail(bytes);
                        }
                    }
                });
            }
        } else if (viewHolder instanceof ViewHolderNormal) {
            // The value is every byte from index 3 to the end of the record, so the record must
            // hold at least three bytes or the array size is negative.
            byte[] data = new byte[bytes.length - 3];
            data = Arrays.copyOfRange(bytes, 3, 3+data.length);
            int iValue = Consts.byte2Int(data, 0, data.length);

            String title = ((iid) + "");
            String value = iValue + "";

            ((ViewHolderNormal) viewHolder).header.setVisibility(View.GONE);
            if (init != 0) {
                ((ViewHolderNormal) viewHolder).header.setText(getGroupName(groupId));
                ((ViewHolderNormal) viewHolder).header.setVisibility(View.VISIBLE);
            }

            if (iid==1) {
                title = "版本";
            } else if (iid==3) {
                // Weight is stored as a hundred times its value, and integer division drops the
                // remainder: 6550 is shown as 65.
                value = (iValue/100)+"";
                title = mContext.getString(R.string.weight);
            }
            ((ViewHolderNormal) viewHolder).textView.setText(title);
            // Edits do not update the record, so a value committed earlier in this holder
            // (tempValue not -1) is shown in place of the record's value.
            if (((ViewHolderNormal) viewHolder).getTempValue() != -1) {
                value = ((ViewHolderNormal) viewHolder).getTempValue()+"";
            }
            ((ViewHolderNormal) viewHolder).editText.setText(value);
            ((ViewHolderNormal) viewHolder).editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ((ViewHolderNormal) viewHolder).editText.setSingleLine();
            ((ViewHolderNormal) viewHolder).editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            ((ViewHolderNormal) viewHolder).editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // A null KeyEvent, an Enter key, or any key-down event commits the field.
                    if (actionId == KeyEvent.KEYCODE_ENTER
                            || keyEvent == null
                            || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (null != adapterListener) {
                            try {
                                // The value is sent as typed, with no scaling back for weight.
                                int newValue = Integer.valueOf(((ViewHolderNormal) viewHolder).editText.getText().toString());
                                ((ViewHolderNormal) viewHolder).tempValue = newValue;
                                adapterListener.onModify(gid, iid, newValue);
                            } catch (NumberFormatException e) {
                                // text that is not a whole number is not sent
                            }
                        }
                        // The keyboard is hidden and the action consumed even when parsing fails
                        // or no listener is set.
                        InputMethodManager in = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

        } else if (viewHolder instanceof ViewHolderSpinner) {
            byte[] data = new byte[1];
            data = Arrays.copyOfRange(bytes, 3, 3+data.length);
            // Only byte 3 is read, and it is used directly as the spinner position, so it must
            // index the option list built below.
            int iValue = Consts.byte2Int(data, 0, data.length);

            String title = ((iid) + "");
            ArrayList<String> strList = new ArrayList<>();

            ((ViewHolderSpinner) viewHolder).header.setVisibility(View.GONE);
            if (init != 0) {
                ((ViewHolderSpinner) viewHolder).header.setText(getGroupName(groupId));
                ((ViewHolderSpinner) viewHolder).header.setVisibility(View.VISIBLE);
            }

            if (iid == 2) {
                title = mContext.getString(R.string.gender);
                strList.add(mContext.getString(R.string.gender_male));
                strList.add(mContext.getString(R.string.gender_female));
            } else if (iid == 4) {
                strList.add("OFF");
                strList.add("ON");
                title = "自動暫停";
            } else if (iid == 5) {
                strList.add("OFF");
                strList.add("ON");
                title = "按鍵音";
            } else if (iid == 6) {
                strList.add("公制");
                strList.add("英制");
                title = "單位";
            } else if (iid == 7) {
                strList.add("OFF");
                strList.add("ON");
                title = "省電模式";
            } else if (iid == 9) {
                strList.add("繁中");
                strList.add("英文");
                title = "語言";
            } else if (iid == 17) {
                title = mContext.getString(R.string.auto_backlight);
                strList.add("OFF");
                strList.add("ON");
            } else if (iid == 18) {
                title = mContext.getString(R.string.auto_turn_page);
                strList.add("OFF");
                strList.add("ON");
            }

            ((ViewHolderSpinner) viewHolder).textView.setText(title);

            // A new option adapter is built on every bind, so a recycled holder always gets the
            // options for its current item.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                    R.layout.text_right_black, strList);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            ((ViewHolderSpinner) viewHolder).spinner.setAdapter(adapter);
            ((ViewHolderSpinner) viewHolder).spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Nothing is sent until the first callback after binding has set isModify and
                    // stored its position. For example, with stored value 1, binding selects 1 and
                    // records tempIndex 1; a later user pick of 0 calls onModify(gid, iid, 0) and
                    // sets tempIndex to 0. Picking the same position again sends nothing.
                    if (null != adapterListener
                            && ((ViewHolderSpinner)viewHolder).isModify
                                && ((ViewHolderSpinner)viewHolder).tempIndex != i) {
                        adapterListener.onModify(gid, iid, i);
                        ((ViewHolderSpinner)viewHolder).tempIndex = i;
                    }
                    // the first selection comes from binding, not from the user
                    if (!((ViewHolderSpinner)viewHolder).isModify) {
                        ((ViewHolderSpinner)viewHolder).tempIndex = i;
                        ((ViewHolderSpinner)viewHolder).isModify = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A choice the user made earlier in this holder wins over the record, which edits
            // leave unchanged.
            int firstValue = iValue;
            if (((ViewHolderSpinner)viewHolder).getTempIndex() != -1) {
                firstValue = ((ViewHolderSpinner)viewHolder).getTempIndex();
            }
            ((ViewHolderSpinner) viewHolder).spinner.setSelection(firstValue);

        }

    }

    /**
     * Byte 3 selects the page layout. Values 0 to 3 show 1 to 4 items taken from bytes 11 onward,
     * 4 shows the seven items in bytes 11–17, and 5 to 7 show the name of a fixed screen. Any
     * other value gives an empty string. For example, byte 3 equal to 1 gives "first/second".
     */
    private String getDisplayItems(byte[] bytes) {
        String value = "";
        switch (bytes[3]) {
            case 0:
                value =  value + (getItemStr(bytes, 11));
                break;
            case 1:
                value =  value + (getItemStr(bytes, 11));
                value =  value + (getItemStr(bytes, 12));
                break;
            case 2:
                value =  value + (getItemStr(bytes, 11));
                value =  value + (getItemStr(bytes, 12));
                value =  value + (getItemStr(bytes, 13));
                break;
            case 3:
                value =  value + (getItemStr(bytes, 11));
                value =  value + (getItemStr(bytes, 12));
                value =  value + (getItemStr(bytes, 13));
                value =  value + (getItemStr(bytes, 14));
                break;
            case 4:
                value =  value + getItemStr(bytes, 11);
                value =  value + getItemStr(bytes, 12);
                value =  value + getItemStr(bytes, 13);
                value =  value + getItemStr(bytes, 14);
                value =  value + getItemStr(bytes, 15);
                value =  value + getItemStr(bytes, 16);
                value =  value + getItemStr(bytes, 17);
                break;
            case 5:
                value =  value + mContext.getString(R.string.DISP_COMPASS);
                break;
            case 6:
                value =  value + mContext.getString(R.string.DISP_PATH_MAP);
                break;
            case 7:
                value =  value + mContext.getString(R.string.DISP_ALTIMETER);
                break;
        }
        return value;
    }

    private String getItemStr(byte[] bytes, int index) {
        // The byte is used as an ordinal into WatchSettingConfig.DisplayItem, and that constant's
        // text is looked up as a string-resource name. A negative or too-large byte throws. A name
        // with no matching resource gives id 0, which getString rejects.
        String s = WatchSettingConfig.DisplayItem.values()[bytes[index]].toString();
        int id = mContext.getResources().getIdentifier(s, "string", mContext.getPackageName());
        String str =mContext.getString(id);
        // Every item after the first is prefixed with a slash, so the items read as one list.
        if (index > 11) {
            str = "/" + str;
        }
        return str;
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null && mList.size() > 0) {
            // The view type is the record's item id, which ties each row layout to the id ranges
            // in onCreateViewHolder.
            return mList.get(position)[2];
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * With isClean true the list is replaced; otherwise the records are appended without checking
     * for duplicate ids. A null list is created first so the call works before any data arrives.
     */
    public void add(ArrayList<byte[]> list, boolean isClean) {
        if (null == mList) {
            mList = new ArrayList<>();
        }
        if (isClean) {
            mList.clear();
        }
        mList.addAll(list);
        this.notifyDataSetChanged();
    }

    class ViewHolderNormal extends RecyclerView.ViewHolder {
        protected TextView header;
        protected TextView textView;
        protected EditText editText;
        protected boolean isModify = false;
        /**
         * -1 means the user has not committed a value in this holder. It is set only by the editor
         * action in onBindViewHolder.
         */
        protected int tempValue = -1;

        public ViewHolderNormal(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.itemTextWithEditText_header);
            textView = (TextView) itemView.findViewById(R.id.itemTextWithEditText_text);
            editText = (EditText) itemView.findViewById(R.id.itemTextWithEditText_editText);
        }

        public boolean isModify() {
            return isModify;
        }

        public int getTempValue() {
            return tempValue;
        }
    }

    class ViewHolderSpinner extends RecyclerView.ViewHolder {
        protected TextView header;
        protected TextView textView;
        protected LinearLayout layoutFrame;
        protected Spinner spinner;
        /**
         * Stays false until the first selection callback, which comes from binding. From then on,
         * selections count as user changes.
         */
        protected boolean isModify = false;
        /**
         * The last position seen by the selection callback, or -1 before any callback. It
         * suppresses repeat onModify calls and is reused as the selection on rebind.
         */
        protected int tempIndex = -1;

        public ViewHolderSpinner(View itemView) {
            super(itemView);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemSpinnerView);
            header = (TextView) itemView.findViewById(R.id.itemSpinnerView_header);
            textView = (TextView) itemView.findViewById(R.id.itemSpinnerView_text);
            spinner = (Spinner) itemView.findViewById(R.id.itemSpinnerView_item);
        }

        public boolean isModify() {
            return isModify;
        }

        public int getTempIndex() {
            return tempIndex;
        }
    }

    class ViewHolderNormalText extends RecyclerView.ViewHolder {
        protected TextView header;
        protected LinearLayout layoutFrame;
        protected TextView textViewTitle;
        protected TextView textViewValue;
        protected boolean isModify = false;

        public ViewHolderNormalText(View itemView) {
            super(itemView);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemTextWithText);
            header = (TextView) itemView.findViewById(R.id.itemTextWithText_header);
            textViewTitle = (TextView) itemView.findViewById(R.id.itemTextWithText_title);
            textViewValue = (TextView) itemView.findViewById(R.id.itemTextWithText_value);
        }

        public boolean isModify() {
            return isModify;
        }
    }


    /**
     * Group ids 1 to 4 map to sport-specific group names. Id 0 and any unknown id fall back to the
     * general setup name.
     */
    public String getGroupName(int parent) {
        String group = mContext.getString(R.string.tab_normal_setup);
        switch (parent) {
            case 4:
                group = mContext.getString(R.string.item_hiking);
                break;
            case 3:
                group = mContext.getString(R.string.user_goal_swimming);
                break;
            case 2:
                group = mContext.getString(R.string.bike);
                break;
            case 1:
                group = mContext.getString(R.string.basic_run);
                break;
            case 0:
            default:
                break;
        }
        return group;
    }

    private String getAutoLapValue(byte[] bytes) {
        switch (bytes[3]) {
            case 1: { //by distance
                // In the new format, bytes 6–9 hold the distance, which is scaled by 0.001 and
                // shown with one decimal: 1500 becomes "1.5km". In the old format, byte 4 indexes
                // a fixed string array of distances.
                if (Consts.autoLapNewFormat) {
                    int distance = Consts.byte2Int(bytes, 6, 4);
                    return "依距離 " + String.format("%.1fkm", distance*0.001);
                } else {
                    String[] itemArr = mContext.getResources().getStringArray(R.array.auto_lap_by_distance);
                    return "依距離 " + itemArr[bytes[4]];
                }
            }
            case 2: { //by time
                // Byte 5 indexes the string array of lap times and must be within its bounds.
                String[] itemArr = mContext.getResources().getStringArray(R.array.auto_lap_by_time);
                return "依時間 " + itemArr[bytes[5]];
            }
        }
        // Modes other than 1 and 2 give an empty string.
        return "";
    }
}
