package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterFieldOption;
import com.miviria.hikingmap.datas.BillingCountry;
import com.miviria.hikingmap.datas.FieldOption;
import com.miviria.hikingmap.datas.MallOrderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Checkout row for the address's county (or city) and township: the county list comes from the
 * server's address map, and the township list follows the chosen county. The order's current
 * county and township are preselected. Each complete choice goes to the listener.
 */
public class SpinnerViewCountryTown extends LinearLayout {

    private Context mContext;
    private MallOrderInfo orderInfo;
    private HashMap<String, ArrayList<String>> countryTowns;
    private BillingCountry billingCountry;

    /**
     * The map keeps no order, so the counties are listed sorted.
     */
    private ArrayList<String> countries = new ArrayList<>();
    private ArrayList<String> towns = new ArrayList<>();

    private TextView textViewLabel;
    private Spinner spinnerCountry;
    private Spinner spinnerTown;

    /**
     * The township to preselect once the county list has reported the preselected county.
     */
    private String pendingTown = null;

    private SpinnerViewListener listener = null;

    public interface SpinnerViewListener {
        void onSelect(String country, String town);
    }

    public SpinnerViewCountryTown(Context context, AttributeSet attrs, MallOrderInfo orderInfo,
                                  HashMap<String, ArrayList<String>> countryTowns, BillingCountry billingCountry) {
        super(context, attrs);
        inflate(context, R.layout.spinner_view_country_town, this);
        // Full width as a row of the checkout list, which otherwise wraps its rows' content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContext = context;
        this.orderInfo = orderInfo;
        this.countryTowns = countryTowns;
        this.billingCountry = billingCountry;

        textViewLabel = (TextView) findViewById(R.id.spinnerViewCountryTown_label);
        spinnerCountry = (Spinner) findViewById(R.id.spinnerViewCountryTown_country);
        spinnerTown = (Spinner) findViewById(R.id.spinnerViewCountryTown_town);

        initViews();
    }

    public void setSpinnerViewListener(SpinnerViewListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // The field's own label when the checkout fields carry one.
        String label = billingCountry != null ? billingCountry.getLabel() : null;
        textViewLabel.setText(!TextUtils.isEmpty(label) ? label : mContext.getString(R.string.country_and_city));

        countries.addAll(countryTowns.keySet());
        Collections.sort(countries);
        spinnerCountry.setAdapter(new AdapterFieldOption(mContext, toOptions(countries, R.string.item_choose_country)));
        refreshTowns(null);

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String country = position > 0 ? countries.get(position - 1) : null;
                refreshTowns(country);
                // The township of a preselected county is chosen once its list exists.
                if (pendingTown != null) {
                    int index = towns.indexOf(pendingTown);
                    pendingTown = null;
                    if (index >= 0) {
                        spinnerTown.setSelection(index + 1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int countryPosition = spinnerCountry.getSelectedItemPosition();
                // Only a county with a township is a choice; the prompts change nothing.
                if (position <= 0 || countryPosition <= 0) {
                    return;
                }
                if (listener != null) {
                    listener.onSelect(countries.get(countryPosition - 1), towns.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The counties and townships are the billing country's, so the order starts in it; the
        // store pick-up rows have no country row of their own.
        if (billingCountry != null && TextUtils.isEmpty(orderInfo.getBilling_country())) {
            orderInfo.setBilling_country(billingCountry.getValue());
        }

        // The order already holds the default address, so it is shown chosen.
        int index = countries.indexOf(orderInfo.getBilling_address_v2_1());
        if (index >= 0) {
            pendingTown = orderInfo.getBilling_address_v2_2();
            spinnerCountry.setSelection(index + 1);
        }
    }

    /**
     * Lists the townships of country, or only the prompt when no county is chosen.
     */
    private void refreshTowns(String country) {
        towns.clear();
        if (country != null && countryTowns.get(country) != null) {
            towns.addAll(countryTowns.get(country));
        }
        spinnerTown.setAdapter(new AdapterFieldOption(mContext, toOptions(towns, R.string.township)));
    }

    /**
     * Row 0 is the prompt, row i + 1 is values[i].
     */
    private ArrayList<FieldOption> toOptions(ArrayList<String> values, int promptRes) {
        ArrayList<FieldOption> options = new ArrayList<>();
        FieldOption prompt = new FieldOption();
        prompt.setValue(mContext.getString(promptRes));
        options.add(prompt);
        for (String value : values) {
            FieldOption option = new FieldOption();
            option.setKey(value);
            option.setValue(value);
            options.add(option);
        }
        return options;
    }
}
