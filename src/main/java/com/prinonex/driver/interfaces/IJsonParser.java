/*
 * Callback that receives a parsed model along with the id of the parser that produced it.
 */
package com.prinonex.driver.interfaces;

import com.prinonex.driver.bean.IPaceModel;

public interface IJsonParser {
    void getParsedResponse(IPaceModel model, int parser_id) ;
}
