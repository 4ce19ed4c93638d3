/*
 * Collects an invoice choice across three tabs (personal, donation and company) and turns it into
 * a JSONObject on request. The constructor inflates the layout and finds the views, hiding the
 * donation tab button and the second natural-person field. It then wires the tab buttons, radio
 * buttons and text actions, and starts on the personal tab with electronic invoices checked. The
 * selected state of the tab buttons is the shared state: refreshUI keeps one selected with its
 * frame visible, and getInvoiceInfo reads that selection and the matching inputs.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterDonateUnit;
import com.miviria.hikingmap.datas.DonateUnit;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceView extends LinearLayout {

	// Debug 用
	private static final String		TAG					= InvoiceView.class.getSimpleName();

	private Context					mContext			= null;

	private Button					buttonPersonal;
	private Button					buttonCompany;
	private Button					buttonDonation;
	private LinearLayout			layoutFrameP;
	private LinearLayout			layoutFrameD;
	private LinearLayout			layoutFrameC;
	private Spinner					spinnerDonationUnit;
	private AdapterDonateUnit		adapterDonateUnit;
	private EditText				editTextBarcode;
	private EditText				editTextUnified;
	private EditText				editTextCompany;
	private EditText				editTextNatureBarcode;
	private EditText				editTextNatureBarcode2;
	private LinearLayout			layoutBarcode;
	private LinearLayout			layoutNatureBarcode;
	private RadioGroup				radioGroupTab1;
	private RadioButton				tab1InvoiceElectronic;
	private RadioButton				tab1InvoicePaper;
	private RadioButton				tab1PhoneBarcode;
	private RadioButton				tab1NatureBarcode;
	private RadioGroup				radioGroupTab3;
	private RadioButton				tab3InvoiceElectronic;
	private RadioButton				tab3InvoicePaper;
	private TextView				textViewToGov;
	/**
	 * Null until updateDonateList is first called; getInvoiceInfo indexes it with the spinner
	 * position, so it must hold the same items in the same order as the spinner adapter.
	 */
	private ArrayList<DonateUnit>	donateUnits;

	public InvoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_invoice, this);

		mContext = context;
		findViews();
		initViews();
	}

	/**
	 * Keeps the list for getInvoiceInfo and hands it to the spinner adapter, so a spinner position
	 * and a list index point to the same unit.
	 */
	public void updateDonateList(ArrayList<DonateUnit> donates) {
		donateUnits = donates;
		if (adapterDonateUnit != null) {
			adapterDonateUnit.add(donates, true);
		}
	}

	private void findViews() {
		buttonPersonal = (Button) findViewById(R.id.viewInvoice_tab1);
		buttonCompany = (Button) findViewById(R.id.viewInvoice_tab3);
		buttonDonation = (Button) findViewById(R.id.viewInvoice_tab2);
		// With this button hidden, users can only reach the personal and company tabs; the
		// donation branches run only if refreshUI(buttonDonation) is called in code.
		buttonDonation.setVisibility(GONE);

		layoutFrameP = (LinearLayout) findViewById(R.id.viewInvoice_tab1Content);
		layoutFrameD = (LinearLayout) findViewById(R.id.viewInvoice_tab2Content);
		layoutFrameC = (LinearLayout) findViewById(R.id.viewInvoice_tab3Content);

		spinnerDonationUnit = (Spinner) findViewById(R.id.viewInvoice_tab2Spinner);
		editTextUnified = (EditText) findViewById(R.id.viewInvoice_tab3Unified);
		editTextCompany = (EditText) findViewById(R.id.viewInvoice_tab3Company);
		layoutBarcode = (LinearLayout) findViewById(R.id.viewInvoice_tab1Barcode);
		editTextBarcode = (EditText) findViewById(R.id.viewInvoice_tab1BarcodeValue);

		radioGroupTab1 = (RadioGroup) findViewById(R.id.viewInvoice_tab1RadioGroup);
		tab1InvoiceElectronic = (RadioButton) findViewById(R.id.viewInvoice_tab1InvoiceElectronic);
		tab1InvoicePaper = (RadioButton) findViewById(R.id.viewInvoice_tab1InvoicePaper);
		tab1PhoneBarcode = (RadioButton) findViewById(R.id.viewInvoice_tab1PhoneBarcode);
		tab1NatureBarcode = (RadioButton) findViewById(R.id.viewInvoice_tab1NatureP);
		layoutNatureBarcode = (LinearLayout) findViewById(R.id.viewInvoice_tab1NatureBarcode);
		editTextNatureBarcode = (EditText) findViewById(R.id.viewInvoice_tab1NatureBarcodeValue);
		editTextNatureBarcode2 = (EditText) findViewById(R.id.viewInvoice_tab1NatureBarcodeValue2);
		editTextNatureBarcode2.setVisibility(GONE);

		radioGroupTab3 = (RadioGroup) findViewById(R.id.viewInvoice_tab3RadioGroup);
		tab3InvoiceElectronic = (RadioButton) findViewById(R.id.viewInvoice_tab3InvoiceElectronic);
		tab3InvoicePaper = (RadioButton) findViewById(R.id.viewInvoice_tab3InvoicePaper);

		textViewToGov = (TextView) findViewById(R.id.viewInvoice_toGov);
	}

	private void initViews() {

		// tab1 : 個人發票
		buttonPersonal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshUI(buttonPersonal);
			}
		});
		// tab2 : 捐贈發票 (暫時不使用)
		buttonDonation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshUI(buttonDonation);
			}
		});
		// tab3 : 公司發票
		buttonCompany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshUI(buttonCompany);
			}
		});

		// No button is selected yet, so refreshUI does not return early and the personal frame is
		// shown while the other two are hidden.
		refreshUI(buttonPersonal);
		// The spinner starts with an empty adapter; updateDonateList fills it later.
		intiDonationUnit();

		editTextUnified.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// A key event that is not key-down, such as the matching key-up, returns false so
				// it is not consumed here.
				if ((event != null && (event.getAction() != KeyEvent.ACTION_DOWN))) {
					return false;
				}

				// Returns true for the search action, for actions with no key event, or for an
				// Enter key-down, which consumes them; any other action is left to the default
				// handling.
				return (actionId == EditorInfo.IME_ACTION_SEARCH
						|| event == null
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			}
		});

		editTextBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Consumes any action without a key event, any Enter event and any key-down, then
				// echoes the typed barcode in a long toast when it is not empty.
				if ((actionId == KeyEvent.KEYCODE_ENTER)
						|| event == null
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {

					String barcode = editTextBarcode.getText().toString();

					if (!TextUtils.isEmpty(barcode)) {
						Toast.makeText(mContext, barcode, Toast.LENGTH_LONG).show();
					}
					return true;
				}

				return false;
			}
		});

		tab1InvoiceElectronic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshRadioGroup((RadioButton) v);
			}
		});

		tab1InvoicePaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshRadioGroup((RadioButton) v);
			}
		});

		tab1PhoneBarcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshRadioGroup((RadioButton) v);
			}
		});

		tab1NatureBarcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshRadioGroup((RadioButton) v);
			}
		});

		// setChecked does not call the click listeners, so the barcode rows keep the visibility
		// the layout gives them until a radio button is tapped.
		tab1InvoiceElectronic.setChecked(true);
		tab3InvoiceElectronic.setChecked(true);

		textViewToGov.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toGov();
			}
		});

	}

	/**
	 * Builds a command with cmd webview, auth "0" and the e-invoice site address, prefixes its
	 * text with mwapp: and passes it to UtilsMgr.sendMwAppCmd; a JSON error is only printed.
	 */
	private void toGov() {
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("cmd", "webview");
			jobj.put("auth", "0");
			jobj.put("url", "https://www.einvoice.nat.gov.tw");

			UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides both barcode rows, then shows at most one: the phone barcode row for tab1PhoneBarcode
	 * or the natural-person row for tab1NatureBarcode; electronic or paper leaves both hidden.
	 */
	private void refreshRadioGroup(RadioButton rb) {
		layoutBarcode.setVisibility(GONE);
		layoutNatureBarcode.setVisibility(GONE);

		if (rb == tab1PhoneBarcode) {
			layoutBarcode.setVisibility(VISIBLE);
		} else if (rb == tab1NatureBarcode) {
			layoutNatureBarcode.setVisibility(VISIBLE);
		}
	}

	private void intiDonationUnit() {
		adapterDonateUnit = new AdapterDonateUnit(mContext, new ArrayList<DonateUnit>());
		spinnerDonationUnit.setAdapter(adapterDonateUnit);

		spinnerDonationUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

			// Recolours the spinner's shown item view (its first child) black after each
			// selection.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
			}
		});
	}

	/**
	 * Returns at once if the button is already selected; otherwise it selects only that button and
	 * shows only its frame, and any button other than company or donation counts as personal.
	 * Example: tapping company while on personal hides the personal and donation frames and shows
	 * the company frame.
	 */
	private void refreshUI(Button button) {
		if (button.isSelected()) {
			return;
		}

		if (button.equals(buttonCompany)) {
			buttonPersonal.setSelected(false);
			buttonDonation.setSelected(false);
			buttonCompany.setSelected(true);
			layoutFrameP.setVisibility(GONE);
			layoutFrameD.setVisibility(GONE);
			layoutFrameC.setVisibility(VISIBLE);

		} else if (button.equals(buttonDonation)) {
			buttonPersonal.setSelected(false);
			buttonDonation.setSelected(true);
			buttonCompany.setSelected(false);
			layoutFrameP.setVisibility(GONE);
			layoutFrameD.setVisibility(VISIBLE);
			layoutFrameC.setVisibility(GONE);

		} else {
			buttonPersonal.setSelected(true);
			buttonDonation.setSelected(false);
			buttonCompany.setSelected(false);
			layoutFrameP.setVisibility(VISIBLE);
			layoutFrameD.setVisibility(GONE);
			layoutFrameC.setVisibility(GONE);
		}
	}

	public JSONObject getInvoiceInfo() {
		JSONObject obj = new JSONObject();

		// invoice_type is 0 for personal, 1 for donation and 2 for company; company is tested
		// last, so it would win if two buttons were selected.
		int invoice_type = 0;
		if (buttonDonation.isSelected()) {
			invoice_type = 1;
		}
		if (buttonCompany.isSelected()) {
			invoice_type = 2;
		}

		try {
			obj.put("invoice_type", invoice_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (invoice_type == 0) {
			// 個人發票
			int type = 0;
			String sinvoiceBarcode = "";

			// Personal invoice_sub_type: 0 for electronic, 1 for paper, 2 for phone barcode (which
			// adds invoice_barcode) and 3 for natural-person barcode (which adds
			// natural_person_barcode); with no button checked it stays 0 and no barcode key is
			// added.
			switch (radioGroupTab1.getCheckedRadioButtonId()) {
			case R.id.viewInvoice_tab1InvoiceElectronic:
				type = 0;
				break;
			case R.id.viewInvoice_tab1InvoicePaper:
				type = 1;
				break;
			case R.id.viewInvoice_tab1PhoneBarcode:
				type = 2;
				sinvoiceBarcode = editTextBarcode.getText().toString();
				try {
					obj.put("invoice_barcode", sinvoiceBarcode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.viewInvoice_tab1NatureP:
				type = 3;
				String sCarrierID = editTextNatureBarcode.getText().toString();
				try {
					obj.put("natural_person_barcode", sCarrierID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			Log.e(TAG, "Personal>> " + type + ", " + sinvoiceBarcode);

			try {
				obj.put("invoice_sub_type", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (invoice_type == 1) {
			// 捐贈發票
			int position = spinnerDonationUnit.getSelectedItemPosition();
			// Sends the code of the unit at the spinner position as invoice_donate; if
			// updateDonateList was never called, the key is left out.
			if (donateUnits != null) {
				DonateUnit dUnit = donateUnits.get(position);
				try {
					obj.put("invoice_donate", dUnit.getCode());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// 公司發票
			int type = 1;
			// Company invoice_sub_type: 1 for electronic, 2 for paper, and 1 if nothing is
			// checked; the tax number and company name are sent exactly as typed, even if empty.
			switch (radioGroupTab3.getCheckedRadioButtonId()) {
			case R.id.viewInvoice_tab3InvoiceElectronic:
				type = 1;
				break;
			case R.id.viewInvoice_tab3InvoicePaper:
				type = 2;
				break;
			}
			String sTab3Unified = editTextUnified.getText().toString();
			String sTab3Company = editTextCompany.getText().toString();

			Log.e(TAG, "Company>> " + type + ", " + sTab3Unified + ", " + sTab3Company);

			try {
				obj.put("invoice_sub_type", type);
				obj.put("invoice_gui_number", sTab3Unified);
				obj.put("invoice_company", sTab3Company);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Example: personal tab, phone barcode checked and X1 typed gives invoice_type 0,
		// invoice_barcode X1 and invoice_sub_type 2.
		return obj;
	}

}
