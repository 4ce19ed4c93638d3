/*
 * Holds one shoe entry and its Model, with every value kept as text and set through setters; no
 * parsing or conversion happens here. The shoe and its model each carry their own img and thumb
 * img. An entry can also act as a list section header through its header type.
 */
package com.miviria.hikingmap.connects.mwapiv1.data;

/**
 * A pair of shoes of getOwnerShoes.php, its values kept as the text the server sent: distances in
 * km, OwnDate in epoch seconds, IsDuty and defaultShoes as "1" or "0".
 */
public class MdbShoes extends MdbObj {

    /**
     * The shoe model: its id, model name, brand and pictures.
     */
    public static class Model extends MdbObj {
        /**
         * Brand id and brand name are set separately; nothing here ties one to the other.
         */
        String _brand_id;
        String _brand_name;
        String _img;
        String _thumb_img;

        public String getBrandId() {
            return _brand_id;
        }

        public void setBrandId(String brand_id) {
            _brand_id = brand_id;
        }

        public String getBrandName() {
            return _brand_name;
        }

        public void setBrandName(String brand_name) {
            _brand_name = brand_name;
        }

        public String getImg() {
            return _img;
        }

        public void setImg(String img) {
            _img = img;
        }

        public String getThumbImg() {
            return _thumb_img;
        }

        public void setThumbImg(String thumb_img) {
            _thumb_img = thumb_img;
        }
    }

    /**
     * Created together with the shoe and never replaced, since there is no setter. getModel
     * therefore never returns null, and callers fill the model in place.
     */
    Model _model = new Model();
    /**
     * _dist, _init_dist and _total_dist are three separate texts; nothing here derives the total
     * from the other two.
     */
    String _dist;
    String _init_dist;
    String _own_date;
    String _is_duty;
    String _description;
    /**
     * Picture of this pair itself, kept apart from the model's img and thumb img.
     */
    String _img;
    String _thumb_img;
    String _total_dist;
    String _default_shoes;
    String _rating;
    /**
     * The list section a row heads: -1 for none (a plain row).
     */
    int _header_type = -1;

    public Model getModel() {
        return _model;
    }

    public String getDist() {
        return _dist;
    }

    public void setDist(String dist) {
        _dist = dist;
    }

    public String getInitDist() {
        return _init_dist;
    }

    public void setInitDist(String init_dist) {
        _init_dist = init_dist;
    }

    public String getOwnDate() {
        return _own_date;
    }

    public void setOwnDate(String own_date) {
        _own_date = own_date;
    }

    public String getIsDuty() {
        return _is_duty;
    }

    public void setIsDuty(String is_duty) {
        _is_duty = is_duty;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getImg() {
        return _img;
    }

    public void setImg(String img) {
        _img = img;
    }

    public String getThumbImg() {
        return _thumb_img;
    }

    public void setThumbImg(String thumb_img) {
        _thumb_img = thumb_img;
    }

    public String getTotalDist() {
        return _total_dist;
    }

    public void setTotalDist(String total_dist) {
        _total_dist = total_dist;
    }

    public String getDefaultShoes() {
        return _default_shoes;
    }

    public void setDefaultShoes(String default_shoes) {
        _default_shoes = default_shoes;
    }

    public String getRating() {
        return _rating;
    }

    public void setRating(String rating) {
        _rating = rating;
    }

    public int getHeaderType() {
        return _header_type;
    }

    /**
     * Any int is accepted; of all values, only -1 has a meaning given here.
     */
    public void setHeaderType(int header_type) {
        _header_type = header_type;
    }
}
