/*
 * Turns a JSON object that holds one store entry per key into a list of pickup stores.
 * getInstances walks every key, treats each value as a store object and passes it to newInstance.
 * newInstance returns null unless five required fields are present, and such entries are left out
 * of the list. List order follows the order in which JSONObject.keys() yields the keys.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingStore {
    /**
     * Phone may be null; the other five fields are always set on any store that newInstance
     * returns.
     */
    private String storeName, storeAddress, storeType, storeOption, storePhone, storeId;

    public static ArrayList<ShippingStore> getInstances(JSONObject jsonObject){
        ArrayList<ShippingStore> storeList = new ArrayList<ShippingStore>();

        try{
            // Keys are used only to reach their values; the key text itself is not stored
            // anywhere.
            Iterator itr = jsonObject.keys();
            while(itr.hasNext()){
                JSONObject jsonStore = (JSONObject)jsonObject.get((String)itr.next());
                ShippingStore store = ShippingStore.newInstance(jsonStore);
                if(store != null){
                    storeList.add(store);
                }
            }

        }catch(JSONException e){
            // On a JSONException, the stores collected so far are still returned.
            e.printStackTrace();
        }


        return storeList;
    }

    private static ShippingStore newInstance(JSONObject jsonObject){
        ShippingStore store = null;

        try{
            // Store name, address, CVS store id, sub type and option are all required; for
            // example, an entry without "_shipping_option" yields null and getInstances skips it.
            if(!jsonObject.isNull("_shipping_purchaserStore") &&
                    !jsonObject.isNull("_shipping_purchaserAddress") &&
                    !jsonObject.isNull("_shipping_CVSStoreID") &&
                    !jsonObject.isNull("_temp_sub_type") &&
                    !jsonObject.isNull("_shipping_option")
                    ){

                store = new ShippingStore();
                store.setStoreName(jsonObject.getString("_shipping_purchaserStore"));
                store.setStoreAddress(jsonObject.getString("_shipping_purchaserAddress"));
                store.setStoreId(jsonObject.getString("_shipping_CVSStoreID"));
                store.setStoreType(jsonObject.getString("_temp_sub_type"));
                store.setStoreOption(jsonObject.getString("_shipping_option"));

                // Phone is optional and stays null when the key is absent or null.
                if(!jsonObject.isNull("_shipping_purchaserPhone"))
                    store.setStorePhone(jsonObject.getString("_shipping_purchaserPhone"));

            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        return store;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStorePhone(String storePhone) {
        this.storePhone = storePhone;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreOption(String storeOption) {
        this.storeOption = storeOption;
    }

    public String getStoreOption() {
        return storeOption;
    }
}
