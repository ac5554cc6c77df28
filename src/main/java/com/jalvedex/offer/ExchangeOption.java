/*
 * Holds one redeem option read from a JSON object, falling back to 0 or an empty name for any
 * missing field, and prints its fields for logging.
 */
package com.jalvedex.offer;

import com.jalvedex.utils.Utils;

import org.json.JSONObject;

/**
 * A redeem option from the server: its id, name (the gift's value), points and type.
 */
public class ExchangeOption implements BaseOption {
    private int id;
    private String name;
    private int point;
    private int type;

    /**
     * A null object gives id, point and type 0 and an empty name, since the Utils readers return
     * their default for a null object.
     */
    public ExchangeOption(JSONObject json) {
        this.id = Utils.jsonInt(json, "id", 0);
        this.name = Utils.jsonString(json, "name", "");
        this.point = Utils.jsonInt(json, "point", 0);
        this.type = Utils.jsonInt(json, "type", 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format("{id = %s, name = %s, point = %s, type = %s}", id, name, point, type);
    }
}
