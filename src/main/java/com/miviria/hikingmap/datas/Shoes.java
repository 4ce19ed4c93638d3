/*
 * Builds shoe records from server JSON and converts their string-typed fields into dates and
 * flags. getShoes and getInstances both read the "shoes" array and skip entries lacking "id" or
 * "model". getInstances delegates each entry to newInstance and clears the default flag on any
 * shoe that is not on duty; getShoes parses inline and leaves that flag as received. The owning
 * date is kept as a string of epoch seconds and converted by the getOwner* methods and
 * setOwnerDate. The duty and default flags are strings in which any positive integer means true.
 */
package com.miviria.hikingmap.datas;

import android.text.TextUtils;
import android.text.format.Time;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbShoes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shoes extends MdbShoes {
    public static final int TYPE_DEFAULT        =   0;
    public static final int TYPE_ACHIEVE        =   1;
    public static final int TYPE_RETIRED        =   2;
    public static final int TYPE_NO_DEFAULT     =   3;

    public Shoes(){

    }

    /**
     * Unlike getInstances, there is no empty check: an empty string fails to parse and gives an
     * empty list. A JSONException part way through returns the shoes parsed before it.
     */
    public static ArrayList<Shoes> getShoes(String json){
        ArrayList<Shoes> shoesList = new  ArrayList<Shoes>();

        try{
            JSONObject jsonObject = new JSONObject(json);

            if(!jsonObject.isNull("shoes")){
                JSONArray shoesArray = jsonObject.getJSONArray("shoes");
                for(int i=0;i<shoesArray.length();i++){
                    JSONObject shoesObj = shoesArray.getJSONObject(i);

                    // A null or missing "id" or "model" skips only that entry, not the whole list.
                    if(shoesObj.isNull("id") || shoesObj.isNull("model"))
                        continue;

                    Shoes shoes = new Shoes();
                    shoes.setId(shoesObj.getString("id"));

                    // Model fields are written into the object from getModel, so this relies on
                    // getModel returning a non-null model for a freshly built Shoes.
                    JSONObject modelObj = shoesObj.getJSONObject("model");
                    if(!modelObj.isNull("id")){
                        shoes.getModel().setId(modelObj.getString("id"));
                    }

                    if(!modelObj.isNull("model")){
                        shoes.getModel().setName(modelObj.getString("model"));
                    }

                    if(!modelObj.isNull("brand_id")){
                        shoes.getModel().setBrandId(modelObj.getString("brand_id"));
                    }

                    if(!modelObj.isNull("brand")){
                        shoes.getModel().setBrandName(modelObj.getString("brand"));
                    }

                    if(!modelObj.isNull("img")){
                        shoes.getModel().setImg(modelObj.getString("img"));
                    }

                    if(!modelObj.isNull("thumb_img")){
                        shoes.getModel().setThumbImg(modelObj.getString("thumb_img"));
                    }

                    if(!shoesObj.isNull("Dist")){
                        shoes.setDist(shoesObj.getString("Dist"));
                    }

                    if(!shoesObj.isNull("InitDist")){
                        shoes.setInitDist(shoesObj.getString("InitDist"));
                    }

                    if(!shoesObj.isNull("OwnDate")){
                        shoes.setOwnDate(shoesObj.getString("OwnDate"));
                    }

                    if(!shoesObj.isNull("IsDuty")){
                        shoes.setIsDuty(shoesObj.getString("IsDuty"));
                    }

                    if(!shoesObj.isNull("description")){
                        shoes.setDescription(shoesObj.getString("description"));
                    }

                    if(!shoesObj.isNull("img")){
                        shoes.setImg(shoesObj.getString("img"));
                    }

                    if(!shoesObj.isNull("thumb_img")){
                        shoes.setThumbImg(shoesObj.getString("thumb_img"));
                    }

                    if(!shoesObj.isNull("TotalDist")){
                        shoes.setTotalDist(shoesObj.getString("TotalDist"));
                    }

                    if(!shoesObj.isNull("defaultShoes")){
                        shoes.setDefaultShoes(shoesObj.getString("defaultShoes"));
                    }

                    if(!shoesObj.isNull("Rating")){
                        shoes.setRating(shoesObj.getString("Rating"));
                    }

                    shoesList.add(shoes);
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        return shoesList;

    }

    /**
     * Returns an empty list for null or empty input. Each shoe that is not on duty has its default
     * flag forced to "0", so only a shoe with a positive IsDuty can come back as default. For
     * example, IsDuty "0" with defaultShoes "1" gives isDefault() false.
     */
    public static ArrayList<Shoes> getInstances(String json){
        ArrayList<Shoes> shoesList = new  ArrayList<Shoes>();

        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                if(!jsonObject.isNull("shoes")){
                    JSONArray shoesArray = jsonObject.getJSONArray("shoes");
                    for(int i=0;i<shoesArray.length();i++){
                        JSONObject shoesObj = shoesArray.getJSONObject(i);
                        Shoes shoes = Shoes.newInstance(shoesObj);
                        if(shoes != null){
                            if(!shoes.isDuty())
                                shoes.setDefault(false);
                            shoesList.add(shoes);
                        }
                    }
                }

            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        return shoesList;

    }

    /**
     * Returns null when "id" or "model" is missing or null. If a later read throws a
     * JSONException, such as "model" not being an object, the partly filled shoe is returned
     * rather than null.
     */
    public static Shoes newInstance(JSONObject shoesObj){
        Shoes shoes = null;

        try {
            if (shoesObj.isNull("id") || shoesObj.isNull("model"))
                return shoes;

            shoes = new Shoes();
            shoes.setId(shoesObj.getString("id"));

            JSONObject modelObj = shoesObj.getJSONObject("model");
            if (!modelObj.isNull("id")) {
                shoes.getModel().setId(modelObj.getString("id"));
            }

            if (!modelObj.isNull("model")) {
                shoes.getModel().setName(modelObj.getString("model"));
            }

            if (!modelObj.isNull("brand_id")) {
                shoes.getModel().setBrandId(modelObj.getString("brand_id"));
            }

            if (!modelObj.isNull("brand")) {
                shoes.getModel().setBrandName(modelObj.getString("brand"));
            }

            if (!modelObj.isNull("img")) {
                shoes.getModel().setImg(modelObj.getString("img"));
            }

            if (!modelObj.isNull("thumb_img")) {
                shoes.getModel().setThumbImg(modelObj.getString("thumb_img"));
            }

            if (!shoesObj.isNull("Dist")) {
                shoes.setDist(shoesObj.getString("Dist"));
            }

            if (!shoesObj.isNull("InitDist")) {
                shoes.setInitDist(shoesObj.getString("InitDist"));
            }

            if (!shoesObj.isNull("OwnDate")) {
                shoes.setOwnDate(shoesObj.getString("OwnDate"));
            }

            if (!shoesObj.isNull("IsDuty")) {
                shoes.setIsDuty(shoesObj.getString("IsDuty"));
            }

            if (!shoesObj.isNull("description")) {
                shoes.setDescription(shoesObj.getString("description"));
            }

            if (!shoesObj.isNull("img")) {
                shoes.setImg(shoesObj.getString("img"));
            }

            if (!shoesObj.isNull("thumb_img")) {
                shoes.setThumbImg(shoesObj.getString("thumb_img"));
            }

            if (!shoesObj.isNull("TotalDist")) {
                shoes.setTotalDist(shoesObj.getString("TotalDist"));
            }

            if (!shoesObj.isNull("defaultShoes")) {
                shoes.setDefaultShoes(shoesObj.getString("defaultShoes"));
            }

            if (!shoesObj.isNull("Rating")) {
                shoes.setRating(shoesObj.getString("Rating"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return shoes;
    }

    public Date getOwnerDate(){
        // OwnDate holds epoch seconds as a string; multiplying by 1000 gives milliseconds, for
        // example "1500000000" becomes 1500000000000. A null or non-numeric OwnDate throws
        // NumberFormatException.
        Date date = new Date(Long.parseLong(getOwnDate()) * 1000);

        return date;
    }

    public Time getOwnerTime(){
        Time time2 = new Time();
        // Same seconds-to-milliseconds conversion as getOwnerDate, loaded into a Time that uses
        // the device's default time zone.
        time2.set(Long.parseLong(getOwnDate()) * 1000);

        return time2;
    }

    public String getFormatOwnerDate(){
        // Year, zero-padded month and zero-padded day separated by slashes, in the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = getOwnerDate();

        return sdf.format(date);
    }

    public void setOwnerDate(int year, int month, int date){
        Time time2 = new Time();
        // Month uses Time's zero-based numbering and date is the day of the month; the time is
        // midnight in the local zone.
        time2.set(0, 0, 0, date, month, year);
        long millisec = time2.toMillis(true);
        // Dividing by 1000 truncates to whole seconds, matching the unit that getOwnerDate
        // expects.
        String strDate = String.valueOf(millisec/1000);
        setOwnDate(strDate);
    }

    /**
     * A null, empty or non-numeric IsDuty counts as false; the exception is printed and i stays 0.
     * Any parsed value above 0 is true, so "2" is on duty and "-1" is not.
     */
    public boolean isDuty(){
        String duty = getIsDuty();

        if(duty == null || TextUtils.isEmpty(duty))
            return false;

        int i = 0;
        try{
            i = Integer.parseInt(duty);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(i > 0)
            return true;
        else
            return false;
    }

    /**
     * Writes only "1" or "0", which isDuty reads back as true and false.
     */
    public void setDuty(boolean isDuty){
        if(isDuty)
            setIsDuty("1");
        else
            setIsDuty("0");
    }

    /**
     * Applies the same parsing rule as isDuty to defaultShoes.
     */
    public boolean isDefault(){
        String def = getDefaultShoes();

        if(def == null || TextUtils.isEmpty(def))
            return false;

        int i = 0;
        try{
            i = Integer.parseInt(def);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(i > 0)
            return true;
        else
            return false;

    }

    public void setDefault(boolean isDef){
        if(isDef)
            setDefaultShoes("1");
        else
            setDefaultShoes("0");
    }







}
