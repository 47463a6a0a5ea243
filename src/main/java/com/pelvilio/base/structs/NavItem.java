package com.pelvilio.base.structs;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The following bundle represents a piece of JSON that looks like this...
 *    {
 *      id:         <str>
 *      title:      <str>
 *      url:        <str>
 *      action:     <str>
 *      icon:    <str>
 *    }
 *
 */
public class NavItem {
    public String id;
    public String title;
    public String url;
    public String action;
    public String icon;

    public int order;

    /**
     * The arguments come as id, title, icon, url, action, which is not the order the fields are
     * declared in. order keeps its default of 0.
     */
    public NavItem(String id, String title, String icon, String url, String action) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.action = action;
        this.icon = icon;
    }

    /**
     * Every one of the five keys is required. getString throws JSONException when a key is
     * missing, so one bad item fails the whole object. order stays 0.
     */
    public NavItem(JSONObject object) throws JSONException {
        String id = object.getString("id");
        String title = object.getString("title");
        String icon = object.getString("icon");
        String url = object.getString("url");
        String action = object.getString("action");

        this.id = id;
        this.title = title;
        this.url = url;
        this.action = action;
        this.icon = icon;
    }
}
