/*
 * Exchange option that also reads an operator list from its JSON. Type 1 marks the prepaid kind.
 */
package com.jalvedex.offer;

import com.jalvedex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileExchangeOption extends ExchangeOption {

    /**
     * Filled once in the constructor from the JSON "operator" array. It is public, so callers can
     * also change it directly.
     */
    public ArrayList<String> operators;

    public MobileExchangeOption(JSONObject json) {
        super(json);
        JSONArray operator = Utils.getJsonArray(json, "operator");
        operators = Utils.jsonToArrayString(operator);
        Utils.d("MobileExchangeOption operator = %s", operator);
    }

    public boolean isPrePaid() {
        return getType() == 1;
    }

    public ArrayList<String> getOperators() {
        return operators;
    }

    @Override
    public String toString() {
        return String.format(
                "{operators = %s,id = %s, name = %s, point = %s}",
                operators, getId(), getName(), getPoint());
    }

}
