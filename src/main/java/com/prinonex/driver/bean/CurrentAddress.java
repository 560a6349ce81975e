/*
 * Holds the address string Gson reads from a result's "formatted_address" key.
 */
package com.prinonex.driver.bean;

import com.google.gson.annotations.SerializedName;

public class CurrentAddress implements IPaceModel {

    @SerializedName("formatted_address")
    public String address;

}
