/*
 * Holds one offer, built either from plain fields or from a server JSON object, with a default for
 * every missing key. Parsing scales the points down, reads the share texts only for type 1 offers,
 * and derives wholeClickUrl from the click URL. Two offers count as equal when they have the same
 * non-empty package name and the same type.
 */
package com.jalvedex.offer;

import com.jalvedex.quickcash.CashConfig;
import com.jalvedex.utils.Utils;
import com.jalvedex.utils.WebUtils;

import java.net.URL;

import org.json.JSONObject;

/**
 * Offer 实体类
 * 
 */
public class CashOffer {
    private int point = 0;

    private int installs = 0;

    private String name;
    private String desc;
    private String icon;
    private String clickUrl;

    private String fbName;
    private String fbDesc;
    private String fbCaption;
    private String fbMessage;
    private String waContent;

    private String packageName;
    private int id = 0;

    private int type = 0;

    /**
     * Set only by the JSON constructor. It is the click URL itself when that URL contains
     * CashConfig.HOST, and the string form of WebUtils.createURL(clickUrl) otherwise. It stays
     * null when clickUrl is empty or that call returns null.
     */
    private String wholeClickUrl;

    /**
     * Leaves id and type at 0, and the share fields and wholeClickUrl null, because only the JSON
     * constructor sets them.
     */
    public CashOffer(String name, String desc, String packageName, String icon,
            String clickUrl, int point, int installed) {
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.clickUrl = clickUrl;
        this.point = point;
        this.installs = installed;
        this.packageName = packageName;
    }

    public CashOffer(JSONObject json) {
        this.type = Utils.jsonInt(json, "type", 0);
        this.name = Utils.jsonString(json, "name", "");
        this.desc = Utils.jsonString(json, "desc", "");
        this.icon = Utils.jsonString(json, "icon", "");
        this.clickUrl = Utils.jsonString(json, "url", "");
        // the server sends points scaled by 1000
        this.point = Utils.jsonInt(json, "point", 0) / 1000;
        this.installs = Utils.jsonInt(json, "inst", 0);
        this.packageName = Utils.jsonString(json, "pkg", "");
        this.id = Utils.jsonInt(json, "id", 0);

        // Offers of any other type keep fbName, fbDesc, fbCaption, fbMessage and waContent null.
        if (type == 1) {
            fbName = Utils.jsonString(json, "fb_name", "");
            fbDesc = Utils.jsonString(json, "fb_description", "");
            fbCaption = Utils.jsonString(json, "fb_caption", "");
            fbMessage = Utils.jsonString(json, "fb_message", "");

            waContent = Utils.jsonString(json, "wa_message", "");
        }

        if (Utils.isNotEmpty(this.clickUrl)) {
            if (!this.clickUrl.contains(CashConfig.HOST)) {
                URL url = WebUtils.createURL(clickUrl);
                if (url != null) {
                    this.wholeClickUrl = url.toString();
                }
            } else {
                this.wholeClickUrl = clickUrl;
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getFbName() {
        return fbName;
    }

    public String getFbDesc() {
        return fbDesc;
    }

    public String getFbCaption() {
        return fbCaption;
    }

    public String getFbMessage() {
        return fbMessage;
    }

    /**
     * Appends wholeClickUrl straight after the share text, so the message ends with the link.
     */
    public String getWaContent() {
        return waContent + wholeClickUrl;
    }

    /**
     * Returns null instead of an offer for a null JSON object or one with no keys, so callers must
     * check the result.
     */
    public static CashOffer getOffer(JSONObject json) {
        if (json == null || json.length() <= 0) {
            return null;
        }
        return new CashOffer(json);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getWholeClickUrl() {
        return wholeClickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Returns the same value as getShowPoint, which is the already scaled point count.
     */
    public int getPoint() {
        return getShowPoint();
    }

    public int getShowPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getInstalls() {
        return installs;
    }

    public void setInstalled(int inst) {
        this.installs = inst;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return String.format("url = %s icon = %s packageName = %s id = %s installs %s",
                clickUrl, icon, packageName, id, installs);
    }

    @Override
    public boolean equals(Object o) {
        // Other instances are equal only when the package name is non-empty and matches and the
        // types match, so an offer with no package name equals nothing but itself.
        if (this == o) {
            return true;
        }
        return (o instanceof CashOffer)
                && Utils.isNotEmpty(getPackageName())
                && getPackageName().equals(((CashOffer) o).getPackageName())
                && this.type == ((CashOffer) o).getType();

    }
}
