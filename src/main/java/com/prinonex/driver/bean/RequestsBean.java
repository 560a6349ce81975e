/*
 * Plain holder for one request's data: ride type, ride-later order id, pick and drop area text,
 * pick and drop coordinate strings, and customer id, name, image and crn. Every field is a String
 * with a public getter and setter that store it as given, with no checks, so any field may be null
 * until it is set. The accessor names keep the field spellings, such as getmRideType and
 * getDrop_area.
 */
package com.prinonex.driver.bean;

public class RequestsBean {

    private String mRideType;

    private String mRideLaterOrderID;

    public String getmRideLaterOrderID() {
        return mRideLaterOrderID;
    }

    public void setmRideLaterOrderID(String mRideLaterOrderID) {
        this.mRideLaterOrderID = mRideLaterOrderID;
    }

    public String getmRideType() {
        return mRideType;
    }

    public void setmRideType(String mRideType) {
        this.mRideType = mRideType;
    }

    public String getDrop_area() {
        return drop_area;
    }

    public void setDrop_area(String drop_area) {
        this.drop_area = drop_area;
    }

    public String getPick_area() {
        return pick_area;
    }

    public void setPick_area(String pick_area) {
        this.pick_area = pick_area;
    }

    public String getDrop_cord() {
        return drop_cord;
    }

    public void setDrop_cord(String drop_cord) {
        this.drop_cord = drop_cord;
    }

    public String getPick_cord() {
        return pick_cord;
    }

    public void setPick_cord(String pick_cord) {
        this.pick_cord = pick_cord;
    }


    /**
     * These are package-private, so classes in com.prinonex.driver.bean can read and write them
     * directly without going through the setters.
     */
    String drop_area;
    String pick_area;
    String drop_cord;
    String pick_cord;

    /**
     * crn is kept exactly as given; nothing here parses or validates it.
     */
    String crn;
    String customerId;
    String customerName;
    String customerImg;

    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerImg() {
        return customerImg;
    }

    public void setCustomerImg(String customerImg) {
        this.customerImg = customerImg;
    }


}
