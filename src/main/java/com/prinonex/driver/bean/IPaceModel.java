/*
 * Marker type that getJsonResponse in WebServiceController casts parsed models to; it adds nothing
 * beyond Serializable.
 */
package com.prinonex.driver.bean;

import java.io.Serializable;

public interface IPaceModel extends Serializable {
}
