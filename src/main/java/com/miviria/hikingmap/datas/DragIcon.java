/*
 * Parses a JSON string holding a "dragicons" array into a list of DragIcon objects, each built
 * from an optional icon area, top area and click action. getInstances walks the array and hands
 * the two nested objects to AreaIcon.getInstance and AreaTop.getInstance. Those return null unless
 * their key field, "images" or "bg_image", is present. A JSONException stops parsing and the list
 * built so far is returned, so callers get an empty list rather than null on blank or malformed
 * input.
 */
package com.miviria.hikingmap.datas;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * item image & text
 */
public class DragIcon {
    private static final String TAG = DragIcon.class.getSimpleName();

    private AreaIcon areaIcon;
    private AreaTop areaTop;
    private String action;

    public void setAreaIcon(AreaIcon areaIcon) {
        this.areaIcon = areaIcon;
    }

    public AreaIcon getAreaIcon() {
        return areaIcon;
    }

    public void setAreaTop(AreaTop areaTop) {
        this.areaTop = areaTop;
    }

    public AreaTop getAreaTop() {
        return areaTop;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() { return action; }

    public static ArrayList<DragIcon> getInstances(String str)
    {
        ArrayList<DragIcon> dragIcons = new ArrayList<>();

        // TextUtils.isEmpty is true for both null and "", so either returns an empty list.
        if (!TextUtils.isEmpty(str))
        {
            try
            {
                JSONObject userObj = new JSONObject(str);

                // isNull is true for a missing key as well as a JSON null, so an object without
                // "dragicons" yields an empty list.
                if (!userObj.isNull("dragicons"))
                {
                    JSONArray dragArr = userObj.getJSONArray("dragicons");

                    for (int i = 0; i < dragArr.length(); i++)
                    {
                        JSONObject iconObj = dragArr.getJSONObject(i);

                        DragIcon dragIcon = null;

                        // An entry is skipped only when all three keys are missing or null. An
                        // entry with one key present gives a DragIcon whose other fields stay
                        // null.
                        if (!(iconObj.isNull("icon_area") && iconObj.isNull("top_area") && iconObj.isNull("click_action")))
                        {
                            dragIcon = new DragIcon();

                            // getJSONObject throws when the value is not an object. The outer
                            // catch then ends the whole loop, so later entries are dropped.
                            if (!iconObj.isNull("icon_area"))
                                dragIcon.setAreaIcon(AreaIcon.getInstance(iconObj.getJSONObject("icon_area")));
                            if (!iconObj.isNull("top_area"))
                                dragIcon.setAreaTop(AreaTop.getInstance(iconObj.getJSONObject("top_area")));
                            if (!iconObj.isNull("click_action"))
                                dragIcon.setAction(iconObj.getString("click_action"));
                        }

                        if(dragIcon != null)
                            dragIcons.add(dragIcon);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return dragIcons;
    }

    /**
     * Width, height and animatable stay 0, and animationGap stays 0.0, when their keys are absent.
     */
    public static class AreaIcon
    {
        private String imageGif;
        private ArrayList<String> images;
        private int width;
        private int height;
        private int animatable;
        private double animationGap;

        public void setImageGif(String imageGif) { this.imageGif = imageGif; }

        public String getImageGif() { return imageGif; }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public void setAnimatable(int animatable) {
            this.animatable = animatable;
        }

        public void setAnimationGap(double animationGap) { this.animationGap = animationGap; }

        public double getAnimationGap() { return animationGap; }

        public int getAnimatable() {
            return animatable;
        }

        public static AreaIcon getInstance(JSONObject obj)
        {
            AreaIcon areaIcon = null;

            try
            {
                // Without "images" this returns null even if the other keys are set. If a later
                // field has the wrong type, the exception is printed and the partly filled object,
                // not null, is returned.
                if (!obj.isNull("images")){
                    areaIcon = new AreaIcon();

                    JSONArray imgArr = obj.getJSONArray("images");

                    if(imgArr != null) {
                        ArrayList<String> images = new ArrayList<>();
                        for (int i = 0; i < imgArr.length(); i++) {
                            // toString keeps non-string elements as their JSON text, so the number
                            // 5 becomes "5".
                            images.add(imgArr.get(i).toString());
                        }

                        areaIcon.setImages(images);
                    }

                    if (!obj.isNull("width"))
                        areaIcon.setWidth(obj.getInt("width"));
                    if (!obj.isNull("height"))
                        areaIcon.setHeight(obj.getInt("height"));
                    if (!obj.isNull("is_animatable"))
                        areaIcon.setAnimatable(obj.getInt("is_animatable"));
                    if (!obj.isNull("animation_gap"))
                        areaIcon.setAnimationGap(obj.getDouble("animation_gap"));

                    if (!obj.isNull("image_android"))
                        areaIcon.setImageGif(obj.getString("image_android"));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return areaIcon;
        }
    }

    /**
     * Width, height and textColor default to 0, and text fields to null, when their keys are
     * absent.
     */
    public static class AreaTop
    {
        private String bgImage;
        private int width;
        private int height;
        private String text;
        private String textAnimate;
        private int textColor;
        private double textAlpha;

        public void setBgImage(String bgImage) {
            this.bgImage = bgImage;
        }

        public String getBgImage() {
            return bgImage;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTextAnimate(String textAnimate) {
            this.textAnimate = textAnimate;
        }

        public String getTextAnimate() {
            return textAnimate;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextAlpha(double textAlpha) {
            this.textAlpha = textAlpha;
        }

        public double getTextAlpha() {
            return textAlpha;
        }

        public static AreaTop getInstance(JSONObject obj)
        {
            AreaTop areaTop = null;

            try
            {
                // "bg_image" gates creation, so a top area without a background image comes back
                // as null.
                if (!obj.isNull("bg_image")){
                    areaTop = new AreaTop();
                    areaTop.setBgImage(obj.getString("bg_image"));

                    if(!obj.isNull("width"))
                        areaTop.setWidth(obj.getInt("width"));
                    if(!obj.isNull("height"))
                        areaTop.setHeight(obj.getInt("height"));
                    if(!obj.isNull("text"))
                        areaTop.setText(obj.getString("text"));
                    if(!obj.isNull("text_animate"))
                        areaTop.setTextAnimate(obj.getString("text_animate"));
                    if (!obj.isNull("text_color")) {
                        JSONObject coloObj = obj.optJSONObject("text_color");
                        // All three channels are needed, or textColor stays 0. Color.rgb packs
                        // them at full opacity, so R 255, G 128, B 0 gives 0xFFFF8000.
                        if (!coloObj.isNull("R") && !coloObj.isNull("G") && !coloObj.isNull("B"))
                            areaTop.setTextColor(Color.rgb(coloObj.optInt("R"), coloObj.optInt("G"), coloObj.optInt("B")));

                        // Alpha is kept separately as a double and is not folded into textColor.
                        if (!coloObj.isNull("alpha"))
                            areaTop.setTextAlpha(coloObj.getDouble("alpha"));
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return areaTop;
        }
    }
}
