/*
 * Gson target whose "results" JSON array becomes a list of CurrentAddress objects, one per
 * element.
 */
package com.prinonex.driver.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CurrentAddressList implements IPaceModel {

    @SerializedName("results")
    public List<CurrentAddress> currentAddress;

}
