/*
 * Plain holder with a getter and setter for each of its 25 text fields and no logic. Nothing is
 * parsed, checked or defaulted, so every field is null until its setter runs, and a setter accepts
 * null or empty text.
 */
package com.prinonex.driver.bean;

/**
 * One ride of the driver's ride history, every value as the server sent it.
 */
public class YourRidesBean {

    /**
     * Ride reference as text; no format or length is enforced here.
     */
    private String crn;
    private String mCustomerId;
    /**
     * Fare amounts are kept as text, so any sum or comparison needs parsing first; an empty or
     * non-numeric value makes Double.parseDouble throw NumberFormatException.
     */
    private String totalFare;
    private String dropArea;
    private String pickArea;
    /**
     * Pickup position as one string; CustomerDirection splits a pickup string of the form
     * "lat,lng" on its comma, so a value meant for that screen needs that layout.
     */
    private String mPickUpCoordinates;
    /**
     * Ride status as text; the class puts no limit on which values it may hold.
     */
    private String status;
    private String customerName;
    private String customerMobileNo;
    /**
     * Date and time values are opaque strings with no format fixed by this class, so sorting or
     * comparing them needs parsing by the caller.
     */
    private String dateTime;
    private String customerImg;
    private String baseFare;
    private String droptime;
    private String picktime;
    private String distance;
    private String time;
    private String payType;
    private String tax;
    /**
     * Commission and payment-split amounts are separate text fields; none of them is derived from
     * totalFare or from each other here.
     */
    private String mTotalCompanyCommission;
    private String mTotalDriverCommission;
    private String mAmtPaidByWallet;
    private String mAmtPaidByCash;
    /**
     * Start time is kept apart from picktime and droptime; the class relates none of the time
     * fields.
     */
    private String mRideStartedTime;
    /**
     * Estimates sit beside the actual totalFare and distance as independent fields; neither side
     * is computed from the other.
     */
    private String mEstimatedPrice;
    private String mEstimatedDistance;

    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    /**
     * Accessors of m-prefixed fields keep the prefix in their names, such as getmCustomerId, so
     * callers must use those exact names.
     */
    public String getmCustomerId() {
        return mCustomerId;
    }

    public void setmCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    public String getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(String totalFare) {
        this.totalFare = totalFare;
    }

    public String getDropArea() {
        return dropArea;
    }

    public void setDropArea(String dropArea) {
        this.dropArea = dropArea;
    }

    public String getPickArea() {
        return pickArea;
    }

    public void setPickArea(String pickArea) {
        this.pickArea = pickArea;
    }

    public String getmPickUpCoordinates() {
        return mPickUpCoordinates;
    }

    public void setmPickUpCoordinates(String mPickUpCoordinates) {
        this.mPickUpCoordinates = mPickUpCoordinates;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerMobileNo() {
        return customerMobileNo;
    }

    public void setCustomerMobileNo(String customerMobileNo) {
        this.customerMobileNo = customerMobileNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getCustomerImg() {
        return customerImg;
    }

    public void setCustomerImg(String customerImg) {
        this.customerImg = customerImg;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public String getDroptime() {
        return droptime;
    }

    public void setDroptime(String droptime) {
        this.droptime = droptime;
    }

    public String getPicktime() {
        return picktime;
    }

    public void setPicktime(String picktime) {
        this.picktime = picktime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getmTotalCompanyCommission() {
        return mTotalCompanyCommission;
    }

    public void setmTotalCompanyCommission(String mTotalCompanyCommission) {
        this.mTotalCompanyCommission = mTotalCompanyCommission;
    }

    public String getmTotalDriverCommission() {
        return mTotalDriverCommission;
    }

    public void setmTotalDriverCommission(String mTotalDriverCommission) {
        this.mTotalDriverCommission = mTotalDriverCommission;
    }

    public String getmAmtPaidByWallet() {
        return mAmtPaidByWallet;
    }

    public void setmAmtPaidByWallet(String mAmtPaidByWallet) {
        this.mAmtPaidByWallet = mAmtPaidByWallet;
    }

    public String getmAmtPaidByCash() {
        return mAmtPaidByCash;
    }

    public void setmAmtPaidByCash(String mAmtPaidByCash) {
        this.mAmtPaidByCash = mAmtPaidByCash;
    }

    public String getmRideStartedTime() {
        return mRideStartedTime;
    }

    public void setmRideStartedTime(String mRideStartedTime) {
        this.mRideStartedTime = mRideStartedTime;
    }

    public String getmEstimatedPrice() {
        return mEstimatedPrice;
    }

    public void setmEstimatedPrice(String mEstimatedPrice) {
        this.mEstimatedPrice = mEstimatedPrice;
    }

    public String getmEstimatedDistance() {
        return mEstimatedDistance;
    }

    public void setmEstimatedDistance(String mEstimatedDistance) {
        this.mEstimatedDistance = mEstimatedDistance;
    }
}
