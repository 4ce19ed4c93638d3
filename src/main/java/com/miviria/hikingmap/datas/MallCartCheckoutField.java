/*
 * Collects checkout form data from one server JSON response: billing fields, payment ways,
 * shipping ways, store types, stores, per-city town lists and donation units. getInstances
 * requires the fields and payways arrays and parses fields twice, for two types. It then fills
 * each optional section only when its key is present and non-null. Sections that are absent leave
 * their getters returning null.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartCheckoutField {

    private BillingCountry billingCountry;
    /**
     * Maps each key of the addresses object to the strings in its array, so a key A holding x and
     * y gives A to [x, y].
     */
    private HashMap<String, ArrayList<String>> hashMapCountryTown;
    private ArrayList<BillingInfo> billingInfos;
    private ArrayList<Payment> payments;
    private ArrayList<ShipWay> shipWays;
    private ArrayList<CvsType> cvsTypes;
    private ArrayList<ShippingStore> shippingStores;
    private ArrayList<DonateUnit> donateUnits;

    public void setBillingCountry(BillingCountry billingCountry) {
        this.billingCountry = billingCountry;
    }

    public BillingCountry getBillingCountry() {
        return billingCountry;
    }

    public void setHashMapCountryTown(HashMap<String, ArrayList<String>> hashMapCountryTown) {
        this.hashMapCountryTown = hashMapCountryTown;
    }

    public HashMap<String, ArrayList<String>> getHashMapCountryTown() {
        return hashMapCountryTown;
    }

    public void setBillingInfos(ArrayList<BillingInfo> billingInfos) {
        this.billingInfos = billingInfos;
    }

    public ArrayList<BillingInfo> getBillingInfos() {
        return billingInfos;
    }

    public void setPayments(ArrayList<Payment> payments) {
        this.payments = payments;
    }

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public void setShipWays(ArrayList<ShipWay> shipWays) {
        this.shipWays = shipWays;
    }

    public ArrayList<ShipWay> getShipWays() {
        return shipWays;
    }

    public void setCvsTypes(ArrayList<CvsType> cvsTypes) {
        this.cvsTypes = cvsTypes;
    }

    public ArrayList<CvsType> getCvsTypes() {
        return cvsTypes;
    }

    public void setShippingStores(ArrayList<ShippingStore> shippingStores) {
        this.shippingStores = shippingStores;
    }

    public ArrayList<ShippingStore> getShippingStores() {
        return shippingStores;
    }

    public void setDonateUnits(ArrayList<DonateUnit> donateUnits){
        this.donateUnits = donateUnits;
    }

    public ArrayList<DonateUnit> getDonateUnits(){
        return donateUnits;
    }

    /**
     * Returns null for empty text, invalid JSON, or a missing fields or payways key. Any later
     * JSON error returns the object built so far, with the remaining sections null.
     */
    public static MallCartCheckoutField getInstances(String jsonString) {
        MallCartCheckoutField data = null;
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                if (!jsonObject.isNull("fields") && !jsonObject.isNull("payways")) {
                    data = new MallCartCheckoutField();
                    // The same fields array is read twice, once for BillingInfo entries and once
                    // for BillingCountry.
                    data.setBillingInfos(BillingInfo.getInstances(jsonObject.getJSONArray("fields")));
                    data.setBillingCountry(BillingCountry.getInstances(jsonObject.getJSONArray("fields")));
                    data.setPayments(Payment.getInstances(jsonObject.getJSONArray("payways")));

                    if (!jsonObject.isNull("shipways")){
                        data.setShipWays(ShipWay.getInstances(jsonObject.getJSONArray("shipways")));
                    }

                    if (!jsonObject.isNull("cvstype")){
                        data.setCvsTypes(CvsType.getInstances(jsonObject.getJSONArray("cvstype")));
                    }

                    if (!jsonObject.isNull("shipping_stores")){
                        // shipping_stores is read as an object, not an array, unlike the other
                        // sections.
                        data.setShippingStores(ShippingStore.getInstances(jsonObject.getJSONObject("shipping_stores")));
                    }

                    if (!jsonObject.isNull("addresses")){
                        HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
                        JSONObject aObj = jsonObject.getJSONObject("addresses");
                        // HashMap does not keep the key order of the addresses object, so callers
                        // that list cities must sort or reorder them themselves.
                        Iterator<String> iter = aObj.keys();
                        while (iter.hasNext()) {
                            String city = iter.next();
                            // getString turns a nested array into its text, which is then parsed
                            // again. A value given either as an array or as a string of array text
                            // is therefore accepted.
                            JSONArray towns = new JSONArray(aObj.getString(city));
                            // Holds the town strings of the current key, in array order.
                            ArrayList<String> cities = new ArrayList<>();
                            for (int i = 0; i < towns.length(); i++){
                                cities.add(towns.getString(i));
                            }
                            hashMap.put(city, cities);
                        }
                        data.setHashMapCountryTown(hashMap);
                    }

                    // donate_list is the last optional section, so a failure in an earlier section
                    // leaves it unset even when it is present.
                    if (!jsonObject.isNull("donate_list")){
                        data.setDonateUnits(DonateUnit.getInstances(jsonObject.getJSONArray("donate_list")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
