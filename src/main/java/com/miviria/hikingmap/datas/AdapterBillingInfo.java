/*
 * Drives a checkout form list in which the first extraViewCount positions hold prebuilt spinner
 * views (payment, ship way, CVS type, shipping store, country town), and every later position
 * shows the BillingInfo at position minus extraViewCount. The addRow and remove methods keep the
 * per-spinner index fields and extraViewCount in step, and getItemViewType reads them to decide
 * which row is which. Each field row is either a country spinner or a label with an edit box.
 * Values that are bound, typed or selected flow through updateOrderInfo into the shared
 * MallOrderInfo. The order-comments row also shows an InvoiceView, whose data getInvoiceData later
 * returns.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.views.InvoiceView;
import com.miviria.hikingmap.views.SpinnerViewCountryTown;
import com.miviria.hikingmap.views.SpinnerViewCvsType;
import com.miviria.hikingmap.views.SpinnerViewPayment;
import com.miviria.hikingmap.views.SpinnerViewShipWay;
import com.miviria.hikingmap.views.SpinnerViewShippingStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterBillingInfo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = AdapterBillingInfo.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared order object that updateOrderInfo writes field values into as rows are bound, edited
     * or selected.
     */
    private MallOrderInfo orderInfo;
    private ArrayList<BillingInfo> mList;

    /**
     * Positions of the extra spinner rows. Each one counts only while its matching spinner view
     * field is non-null, so 0 is also the value left behind for an absent row.
     */
    private int indexOfPayment = 0;
    private int indexOfShipWay = 0;
    private int indexOfCvsType = 0;
    private int indexOfShippingStore = 0;
    /**
     * Number of extra spinner rows placed ahead of the field rows; field entry i is shown at
     * position i + extraViewCount.
     */
    private int extraViewCount = 0;
    private int indexOfCountryTown = 0;

    private SpinnerViewPayment spinnerViewPayment;
    private SpinnerViewShipWay spinnerViewShipWay;
    private SpinnerViewCvsType spinnerViewCvsType;
    private SpinnerViewShippingStore spinnerViewShippingStore;
    private SpinnerViewCountryTown spinnerViewCountryTown;

    private BillingInfoListener listener = null;

    /**
     * Invoice view of the most recently bound order-comments row; getInvoiceData reads from it.
     */
    private InvoiceView invoiceViewTemp;
    private ArrayList<DonateUnit> donateUnits = new ArrayList<>();

    /**
     * Field keys compared against BillingInfo.getKey() in updateOrderInfo and onBindViewHolder.
     */
    private static final String BILLING_ADDRESS = "billing_address_1";
    private static final String BILLING_ADDRESS_V21 = "billing_address_v2_1";
    private static final String BILLING_ADDRESS_V22 = "billing_address_v2_2";
    private static final String BILLING_ADDRESS_V23 = "billing_address_v2_3";
    private static final String BILLING_PHONE = "billing_phone";
    private static final String BILLING_COUNTRY = "billing_country";
    private static final String BILLING_COMMENTS = "order_comments";
    private static final String BILLING_NAME = "billing_name";
    /**
     * Row types returned by getItemViewType. Field rows return BillingInfo.getInfoType() directly,
     * so the field data must carry these same values.
     */
    public static final int VIEW_TYPE_INFO = 0;
    public static final int VIEW_TYPE_PAYMENT = 1;
    public static final int VIEW_TYPE_COUNTRY = 2;
    public static final int VIEW_TYPE_SHIPWAY = 3;
    public static final int VIEW_TYPE_CVSTYPE = 4;
    public static final int VIEW_TYPE_SHIPPING_STORE = 5;
    public static final int VIEW_TYPE_COUNTRY_TOWN = 6;
    public static final int VIEW_TYPE_ADDRESS = 7;
    public static final int VIEW_TYPE_ADDRESS_OLD = 8;

    /**
     * Told on each country update whether the chosen value is anything other than "TW".
     */
    public interface BillingInfoListener{
        void onSelect(boolean isOuterCountry);
    }

    public void setBillingInfoListener(BillingInfoListener listener){
        this.listener = listener;
    }

    public AdapterBillingInfo(Context mContext, MallOrderInfo orderInfo,
                              ArrayList<BillingInfo> mList){
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.orderInfo = orderInfo;
        this.mList = mList;
    }

    /**
     * Replaces the fields when isFirst is true and appends them otherwise. A null current list
     * adopts mL itself, and a null mL only leaves the clear in effect. Extra spinner rows are not
     * touched.
     */
    public void add(ArrayList<BillingInfo> mL, boolean isFirst){

        if(mList == null){
            mList = mL;
        }
        else{
            if(isFirst) mList.clear();

            if(mL != null)
                mList.addAll(mL);
        }
        notifyDataSetChanged();
    }

    public void updateDonateUnits(ArrayList<DonateUnit> units){
        donateUnits = units;
    }

    /**
     * Each addRow method puts its view in the next free extra slot (the current extraViewCount)
     * and grows the count, so rows appear in the order added unless refreshIndex reorders them.
     */
    public void addRowPayment(SpinnerViewPayment view){
        indexOfPayment = extraViewCount;
        extraViewCount++;
        spinnerViewPayment = view;
        notifyItemInserted(indexOfPayment);
    }

    public void addRowShipway(SpinnerViewShipWay view){
        indexOfShipWay = extraViewCount;
        extraViewCount++;
        spinnerViewShipWay = view;
        notifyItemInserted(indexOfShipWay);
    }

    public void addRowShippingStore(SpinnerViewShippingStore view){
        indexOfShippingStore = extraViewCount;
        extraViewCount++;
        spinnerViewShippingStore = view;
        notifyItemInserted(indexOfShippingStore);
    }

    /**
     * After taking the next slot, refreshIndex swaps slots so that the CVS type row is placed
     * ahead of the payment row.
     */
    public void addRowCvsType(SpinnerViewCvsType view){
        indexOfCvsType = extraViewCount;
        extraViewCount++;
        spinnerViewCvsType = view;
        refreshIndex();
        notifyItemInserted(indexOfCvsType);
    }

    public void addRowCountryTown(SpinnerViewCountryTown view){
        indexOfCountryTown = extraViewCount;
        extraViewCount++;
        spinnerViewCountryTown = view;
        notifyItemInserted(indexOfCountryTown);
    }

    /**
     * When payment sits in the last slot, it takes over the removed row's slot. Resetting the index to 0 does not matter,
     * because getItemViewType ignores a row whose view is null. A full refresh is used because
     * other positions shift.
     */
    public void removeRowCountryTown(){
        if(spinnerViewCountryTown != null){
            extraViewCount--;
            if(indexOfPayment == extraViewCount)
                indexOfPayment = indexOfCountryTown;
            indexOfCountryTown = 0;
            spinnerViewCountryTown = null;
            notifyDataSetChanged();
        }

    }

    /**
     * Reorders slots after a CVS type row is appended. Without a shipping store, with payment 0
     * and ship way 1, CVS gets 2, then takes payment's 0 while payment moves to 2. With the store
     * at 2, CVS gets 3, takes 0 and then the store's 2; the store takes 0 and payment moves to 3.
     * A CVS row at slot 0 leaves everything unchanged, and a store at slot 0 counts as absent.
     */
    private void refreshIndex(){

        if(indexOfCvsType > 0){
            int temp = indexOfCvsType;
            indexOfCvsType = indexOfPayment;
            if(indexOfShippingStore > 0){
                indexOfCvsType = indexOfShippingStore;
                indexOfShippingStore = indexOfPayment;
            }
            indexOfPayment = temp;
        }
    }

    /**
     * Drops the CVS type row, moves the payment row into the slot CVS used, and refreshes
     * everything because other rows' positions shift.
     */
    public void removeRowCvsType(){
        if(spinnerViewCvsType != null){
            extraViewCount--;
            indexOfPayment = indexOfCvsType;
            indexOfCvsType = 0;
            spinnerViewCvsType = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the shipping store row in the same way, handing its slot to the payment row.
     */
    public void removeRowShippingHistory(){
        if(spinnerViewShippingStore != null){
            extraViewCount--;
            indexOfPayment = indexOfShippingStore;
            indexOfShippingStore = 0;
            spinnerViewShippingStore = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each spinner type reuses its single prebuilt view as the item view, and the country type
        // inflates a spinner layout. Every other type, including a spinner type whose view is
        // null, inflates the label-and-edit-text layout.
        if(spinnerViewPayment != null && viewType == VIEW_TYPE_PAYMENT)
            return new ListHolder(spinnerViewPayment);
        else if(spinnerViewShipWay != null && viewType == VIEW_TYPE_SHIPWAY)
            return new ListHolder(spinnerViewShipWay);
        else if(spinnerViewCvsType != null && viewType == VIEW_TYPE_CVSTYPE)
            return new ListHolder(spinnerViewCvsType);
        else if(spinnerViewShippingStore != null && viewType == VIEW_TYPE_SHIPPING_STORE)
            return new ListHolder(spinnerViewShippingStore);
        else if(viewType == VIEW_TYPE_COUNTRY) {
            View itemView = mInflater.inflate(R.layout.item_spinner_view, parent, false);
            return new ViewHolderSpinnerCountry(itemView);
        }
        else if (spinnerViewCountryTown != null && viewType == VIEW_TYPE_COUNTRY_TOWN)
            return new ListHolder(spinnerViewCountryTown);
        else {
            View itemView = mInflater.inflate(R.layout.item_text_with_edittext, parent, false);
            return new ListHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Spinner rows already carry their own content, so only country rows and edit-text rows
        // are bound here.
        int viewType = getItemViewType(position);
        if(viewType != VIEW_TYPE_PAYMENT &&
            viewType != VIEW_TYPE_SHIPWAY &&
            viewType != VIEW_TYPE_CVSTYPE &&
            viewType != VIEW_TYPE_SHIPPING_STORE &&
            viewType != VIEW_TYPE_COUNTRY_TOWN){

            if(viewType == VIEW_TYPE_COUNTRY){
                if(holder instanceof ViewHolderSpinnerCountry){
                    ViewHolderSpinnerCountry vH = (ViewHolderSpinnerCountry) holder;
                    // Field rows sit after the extra rows, so the list index is the position minus
                    // extraViewCount.
                    final BillingInfo info = mList.get(position - extraViewCount);

                    String label = info.getLabel();
                    vH.textView.setText(label);
                    // The spinner lists the placeholder first, so spinner position p maps to
                    // options.get(p) and not to info.getOptions().get(p).
                    final ArrayList<FieldOption> options = getOptions(info);
                    AdapterFieldOption adapter = new AdapterFieldOption(mContext, options);
                    vH.spinner.setAdapter(adapter);
                    vH.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            Log.e(TAG, "ViewHolderSpinnerCountry onItemSelected");
                            // The first child is the view showing the current selection, and its
                            // text is recoloured black.
                            if(parent.getChildAt(0) != null)
                                ((TextView)parent.getChildAt(0)).setTextColor(0xFF000000);
                            // Stores the chosen option's key. For the country field this also
                            // fires the listener.
                            updateOrderInfo(info, options.get(position).getKey());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Preselects the option matching the stored value. A result of 0 means no
                    // match, so the placeholder stays shown.
                    int i = checkDefaultCountry(info);
                    if(i > 0)
                        vH.spinner.setSelection(i);
                }
            }
            else if(holder instanceof ListHolder){

                final ListHolder vH = (ListHolder) holder;
                // Hidden by default and shown again only for the comments row, because every
                // edit-text row shares this layout.
                vH.invoiceView.setVisibility(View.GONE);
                // A TextWatcher is added on every bind and never removed. Keeping this holder out
                // of the recycled pool stops it carrying a watcher tied to another field.
                vH.setIsRecyclable(false);
                final BillingInfo info = mList.get(position - extraViewCount);

                String value = info.getValue();
                String label = info.getLabel();
                // Writes the current value into orderInfo at bind time, so fields the user never
                // edits are still stored.
                updateOrderInfo(info, value);

                vH.textView.setText(label);
                // Set before the watcher below is attached, so this text does not fire it; later
                // edits push each new text into orderInfo.
                vH.editText.setText(value);

                vH.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        updateOrderInfo(info, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                String key = info.getKey();

                // Reset to the single-line, right-aligned style on each bind, because the comments
                // case below changes these settings.
                vH.editText.setLines(1);
                vH.editText.setMaxLines(2);
                vH.editText.setGravity(Gravity.RIGHT);
                vH.editText.setHint("");

                switch (key){
                    case BILLING_COMMENTS:
                        vH.editText.setLines(3);
                        vH.editText.setMaxLines(3);
                        vH.editText.setHint("例如:商品或運送的特別註記。");
                        vH.editText.setHintTextColor(Color.GRAY);
                        vH.editText.setGravity(Gravity.TOP | Gravity.LEFT);
                        vH.invoiceView.updateDonateList(donateUnits);
                        vH.invoiceView.setVisibility(View.VISIBLE);
                        // Kept so that getInvoiceData can read the invoice input from this row.
                        invoiceViewTemp = vH.invoiceView;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the spinner position of the first option whose key equals the field's current value,
     * or 0 when none matches. One is added to the list index to count the placeholder that
     * getOptions puts at position 0, so the positions line up with the spinner.
     */
    private int checkDefaultCountry(BillingInfo info){
        String key = info.getValue();

        Log.e(TAG, "checkDefaultCountry value: " + key);
        ArrayList<FieldOption> options = info.getOptions();
        for(int i = 0; i < options.size(); i++){
            Gson gson = new Gson();
            String key2 = options.get(i).getKey();
            Log.e(TAG, "key: " + key2);
            String json = gson.toJson(options.get(i));
            Log.e(TAG, "gson: " + json);
            if(key.equals(options.get(i).getKey())) {
                Log.e(TAG, "checkDefaultCountry     >> " + i);
                return i + 1;
            }
        }

        return 0;
    }

    /**
     * Returns a copy of the info's option list with the placeholder at position 0, which moves
     * every original option one position later in the spinner.
     */
    private ArrayList<FieldOption> getOptions(BillingInfo info){

        ArrayList<FieldOption> options = new ArrayList<>(info.getOptions());
        String key = info.getKey();

        // Placeholder entry shown before a country is chosen
        FieldOption f = new FieldOption();
        f.setValue(mContext.getString(R.string.item_choose_nation));
        options.add(0, f);
        return options;
    }

    /**
     * Copies a field value into the MallOrderInfo setter chosen by the field key. Null text is
     * ignored, and keys not listed here are not stored.
     */
    private void updateOrderInfo(BillingInfo info, CharSequence s){
        if(s != null){
            String key = info.getKey();
            String value = s.toString();
            switch (key){
                case BILLING_NAME:
                    orderInfo.setBilling_name(value);
                    break;
                case BILLING_PHONE:
                    orderInfo.setBilling_phone(value);
                    break;
                // Either address key writes the same text to both billing_address_1 and
                // billing_address_v2_3.
                case BILLING_ADDRESS_V23:
                case BILLING_ADDRESS:
                    orderInfo.setBilling_address_1(value);
                    orderInfo.setBilling_address_v2_3(value);
                    break;
                case BILLING_COMMENTS:
                    orderInfo.setOrder_comments(value);
                    break;
                case BILLING_COUNTRY:
                    orderInfo.setBilling_country(value);
                    // The listener gets true for any value other than "TW"; for example, "JP"
                    // gives true and "TW" gives false.
                    if(listener != null)
                        if(!"TW".equals(value))
                            listener.onSelect(true);
                        else
                            listener.onSelect(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Extra rows are matched first, in this order, and a row whose view is null is skipped
        // even if its index equals the position. Any other position takes its type from its field
        // entry; with two extra rows, position 3 uses mList.get(1).
        if(spinnerViewShipWay != null && position == indexOfShipWay)
            return VIEW_TYPE_SHIPWAY;
        else if(spinnerViewCvsType != null && position == indexOfCvsType)
            return VIEW_TYPE_CVSTYPE;
        else if(spinnerViewPayment != null && position == indexOfPayment)
            return VIEW_TYPE_PAYMENT;
        else if(spinnerViewShippingStore != null && position == indexOfShippingStore)
            return VIEW_TYPE_SHIPPING_STORE;
        else if(spinnerViewCountryTown != null && position == indexOfCountryTown)
            return VIEW_TYPE_COUNTRY_TOWN;

        return mList.get(position - extraViewCount).getInfoType();
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows even when extra spinner rows have been added.
        return mList != null ? mList.size() + extraViewCount : 0;
    }

    class ViewHolderSpinnerCountry extends RecyclerView.ViewHolder{

        protected TextView textView;
        protected Spinner spinner;

        public ViewHolderSpinnerCountry(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.itemSpinnerView_text);
            spinner = (Spinner) view.findViewById(R.id.itemSpinnerView_item);
        }
    }

    class ListHolder extends RecyclerView.ViewHolder{

        protected TextView textView;
        protected EditText editText;
        protected InvoiceView invoiceView;

        public ListHolder(View itemView) {
            super(itemView);
            // For prebuilt spinner views, the empty statement leaves textView, editText and
            // invoiceView null. Only inflated edit-text rows look up their children.
            if(itemView instanceof SpinnerViewPayment ||
                    itemView instanceof SpinnerViewShipWay ||
                    itemView instanceof SpinnerViewCvsType ||
                    itemView instanceof SpinnerViewShippingStore ||
                    itemView instanceof SpinnerViewCountryTown);
            else{
                textView = (TextView) itemView.findViewById(R.id.itemTextWithEditText_text);
                editText = (EditText) itemView.findViewById(R.id.itemTextWithEditText_editText);
                invoiceView = (InvoiceView) itemView.findViewById(R.id.itemTextWithEditText_invoice);
            }
        }
    }

    /**
     * Returns the invoice info of the last bound comments row, or null if no such row has been
     * bound yet.
     */
    public JSONObject getInvoiceData(){

        if(invoiceViewTemp != null)
            return invoiceViewTemp.getInvoiceInfo();
        else
            return null;
    }
}
