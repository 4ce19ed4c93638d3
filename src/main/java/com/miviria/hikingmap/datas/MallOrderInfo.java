/*
 * Stores every checkout value as a plain string, with no parsing, checking or defaults, so each
 * field is null until something sets it. The sixteen billing, shipping, payment and store fields
 * are private and each has one setter and one getter. The seven invoice fields are public and are
 * read and written directly. Nothing here links fields to each other, so callers must keep related
 * values consistent themselves, such as the four cvs_store fields or invoice_type and its sub
 * fields.
 */
package com.miviria.hikingmap.datas;

/**
 * The checkout form as the user fills it in: billing, shipping, payment, the chosen convenience
 * store and the invoice choice. The billing form, the spinners and the store return all write
 * into one instance, and createOrder sends it.
 */
public class MallOrderInfo {
    private String billing_name;
    private String billing_phone;
    private String billing_country;
    /**
     * billing_address_1 and the three billing_address_v2 fields are separate values. Nothing here
     * joins them or checks one against another.
     */
    private String billing_address_1;
    private String billing_address_v2_1;
    private String billing_address_v2_2;
    private String billing_address_v2_3;
    private String order_comments;
    private String shipping_method;
    private String payment_method;
    /**
     * Kept apart from payment_method and not cleared when it changes, so a caller that switches
     * the method must reset this value itself.
     */
    private String payment_sub_method;
    /**
     * The store fields stay null until a store is chosen. Code that reads them must handle null
     * when the shipping choice needs no store.
     */
    private String cvs_store_id;
    private String cvs_store_name;
    private String cvs_store_phone;
    private String cvs_store_addr;
    private String cvs_subtype;

    /**
     * Invoice choice, copied from the invoice view when the order is created. invoice_type "0"
     * is personal (invoice_sub_type "2" phone barcode, "3" citizen certificate), "1" donation,
     * anything else a company invoice.
     */
    public String invoice_type;
    /**
     * Only has meaning next to invoice_type "0", where "2" and "3" choose between the two personal
     * invoice kinds. Nothing here clears the other invoice fields when the type changes.
     */
    public String invoice_sub_type;
    public String invoice_barcode;
    public String natural_person_barcode;
    public String invoice_donate;
    public String invoice_gui_number;
    public String invoice_company;

    /**
     * Each setter stores the reference it is given, with no trimming or null check, so passing
     * null returns a field to its unset state.
     */
    public void setBilling_name(String billing_name) {
        this.billing_name = billing_name;
    }

    /**
     * Each getter returns the stored value as it is, which is null if its setter was never called.
     */
    public String getBilling_name() {
        return billing_name;
    }

    public void setBilling_phone(String billing_phone) {
        this.billing_phone = billing_phone;
    }

    public String getBilling_phone() {
        return billing_phone;
    }

    public void setBilling_country(String billing_country) {
        this.billing_country = billing_country;
    }

    public String getBilling_country() {
        return billing_country;
    }

    public void setBilling_address_1(String billing_address_1) {
        this.billing_address_1 = billing_address_1;
    }

    public String getBilling_address_1() {
        return billing_address_1;
    }

    public void setBilling_address_v2_1(String billing_address_v2_1) {
        this.billing_address_v2_1 = billing_address_v2_1;
    }

    public String getBilling_address_v2_1() {
        return billing_address_v2_1;
    }

    public void setBilling_address_v2_2(String billing_address_v2_2) {
        this.billing_address_v2_2 = billing_address_v2_2;
    }

    public String getBilling_address_v2_2() {
        return billing_address_v2_2;
    }

    public void setBilling_address_v2_3(String billing_address_v2_3) {
        this.billing_address_v2_3 = billing_address_v2_3;
    }

    public String getBilling_address_v2_3() {
        return billing_address_v2_3;
    }

    public void setOrder_comments(String order_comments) {
        this.order_comments = order_comments;
    }

    public String getOrder_comments() {
        return order_comments;
    }

    public void setShipping_method(String shipping_method) {
        this.shipping_method = shipping_method;
    }

    public String getShipping_method() {
        return shipping_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_sub_method(String payment_sub_method) {
        this.payment_sub_method = payment_sub_method;
    }

    public String getPayment_sub_method() {
        return payment_sub_method;
    }

    public void setCvs_store_id(String cvs_store_id) {
        this.cvs_store_id = cvs_store_id;
    }

    public String getCvs_store_id() {
        return cvs_store_id;
    }

    public void setCvs_store_name(String cvs_store_name) {
        this.cvs_store_name = cvs_store_name;
    }

    public String getCvs_store_name() {
        return cvs_store_name;
    }

    public void setCvs_store_phone(String cvs_store_phone) {
        this.cvs_store_phone = cvs_store_phone;
    }

    public String getCvs_store_phone() {
        return cvs_store_phone;
    }

    public void setCvs_store_addr(String cvs_store_addr) {
        this.cvs_store_addr = cvs_store_addr;
    }

    public String getCvs_store_addr() {
        return cvs_store_addr;
    }

    /**
     * Stored as given. Nothing here compares it with cvs_store_id or the other store fields.
     */
    public void setCvs_subtype(String cvs_subtype) {
        this.cvs_subtype = cvs_subtype;
    }

    public String getCvs_subtype() {
        return cvs_subtype;
    }
}
