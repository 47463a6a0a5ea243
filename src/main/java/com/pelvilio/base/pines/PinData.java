/*
 * Builds the fields needed to set up one pin from its JSON object. Text fields default to empty
 * strings. Position and size are read and clamped only when the pin has no menu. The icon drawable
 * is chosen from "specialicon" when present, or else from "type". The resource kind and its
 * localized name always come from "type", so the two can differ. Missing required keys or wrongly
 * typed values raise JSONException.
 */
package com.pelvilio.base.pines;

import com.pelvilio.base.Drawables;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig.PopoverMode;
import com.pelvilio.base.config.AppConfig.ResourceKind;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representa los datos necesarios para inicializar un pin
 */
public class PinData {

    /**
     * 0 means a placed pin with geometry; any other value skips the geometry fields.
     */
    public int menu;

    public String url;

    public String description, name;

    /**
     * Tamaño del pin.
     */
    public double width, height;

    /**
     * Page & Position
     */
    public double pageX, pageY;

    public int page;

    public String kindName;

    public ResourceKind resourceKind;

    public PopoverMode pinType = PopoverMode.undefined;

    public int iconResource;

    public String tag = null;

    public String label = null;
	
	/**
	 * Icon selector: -1 means the empty pin, and -2 is passed through as a raw marker.
	 */
	public int specialIcon = -1;

    public PinData(JSONObject pin_data, int iconBasic_ID) throws JSONException {

        // Missing keys become empty strings, never null.
        url = (pin_data.has("url")) ? pin_data.getString("url") : "";
        name = (pin_data.has("nombre")) ? pin_data.getString("nombre") : "";
        description = (pin_data.has("desc")) ? pin_data.getString("desc") : "";
		
		if (pin_data.has("specialicon"))
		{
			// A present but empty "specialicon" means the empty pin. Otherwise it must parse as an
			// int. With no such key, "type" is used.
			if (pin_data.getString("specialicon").equals("")) {
				specialIcon = -1;
			} else {
				specialIcon = pin_data.getInt("specialicon");
			}
		}else {
			specialIcon = pin_data.getInt("type");
		}

		BridgeUtils.logInfo("SPine JSON:" + pin_data.toString());

        // only read to validate the value
        if (pin_data.has("cropboxApply")) {
            // The value is discarded; a non-boolean still throws JSONException.
            pin_data.getBoolean("cropboxApply");
        }

        this.menu = pin_data.has("menu") ? pin_data.getInt("menu") : 0;

        // These five keys are required when menu is 0; any one missing throws.
        if(menu==0){
        this.width = pin_data.getDouble("width");
        this.height = pin_data.getDouble("height");
        this.pageX = pin_data.getDouble("pageX");
        this.pageY = pin_data.getDouble("pageY");
        // Input pages count from 0, stored ones from 1, so page 0 becomes 1.
        this.page = pin_data.getInt("page") + 1; // numero pagina empieza en 0.

        // only read to validate the values
        if (pin_data.has("imageWidth")) {
            pin_data.getDouble("imageWidth");
        }
        if (pin_data.has("imageHeight")) {
            pin_data.getDouble("imageHeight");
        }

        // Keeps the pin's right edge at or left of 0, e.g. width 30 and pageX 10 give 40 > 0, so
        // pageX becomes -30; pageX -50 is kept.
        if (pageX + this.width > 0) {
            pageX = 0 - this.width;
        }

        // Moves the anchor up by the height, so the test below is true when the original pageY is
        // above 0. For example, pageY 100 and height 20 give 80, then -20.
        pageY = pageY - height;
        if (pageY + height > 0) {
            pageY = 0 - height;
        }
        }


        // Kinds 1, 6 and 9 share the tasks icon; 4, 5 and other unlisted values get the document
        // icon.
        switch (specialIcon) {
            case 1:
                this.iconResource = Drawables.pine_tareas;
                break;
            case 2:
                this.iconResource = Drawables.pine_video;
                break;
            case 3:
                this.iconResource = Drawables.pine_musica;
                break;
            case 6:
            case 9:
                this.iconResource = Drawables.pine_tareas;
                break;
            case 7:
                this.iconResource = Drawables.pine_link;
                break;
            case 8:
                this.iconResource = Drawables.pine_imagen;
                break;
            case -1:
                this.iconResource = Drawables.pine_vacio;
                break;
            case -2:
                this.iconResource = -2;
                break;
            default:
                this.iconResource = Drawables.pine_documento;
        }

        // Only "popover" is recognised; any other value sets undefined, and a missing key keeps
        // the default.
        if (pin_data.has("pintype")) {
            String stype = pin_data.getString("pintype");
            switch (stype) {
                case "popover":
                    this.pinType = PopoverMode.popover;
                    break;
                default:
                    this.pinType = PopoverMode.undefined;
            }
        }

        // "type" is required here even when "specialicon" chose the icon; a missing key throws.
        switch (pin_data.getInt("type")) //Enum tipo pin.
        {
            case 2:
                resourceKind = ResourceKind.VIDEO;
                kindName = BlinkApp.appContext.getResources().getString(StringResources.video);
                break;
            case 3:
                resourceKind = ResourceKind.AUDIO;
                kindName = BlinkApp.appContext.getResources().getString(StringResources.audio);
                break;
            case 1:
            case 6:
            case 9:
                resourceKind = ResourceKind.TAREA;
                kindName = BlinkApp.appContext.getResources().getString(StringResources.exercises);
                break;
            case 8:
                resourceKind = ResourceKind.IMAGEN;
                kindName = BlinkApp.appContext.getResources().getString(StringResources.image);
                break;
            case 7:
                resourceKind = ResourceKind.LINK;
                kindName = BlinkApp.appContext.getResources().getString(StringResources.link);
                break;
            // Type -1 has no localized name and maps to UNKNOWN; any unlisted type counts as a
            // document.
            case -1:
                resourceKind = ResourceKind.UNKNOWN;
                kindName = "";
                break;
            default:
                resourceKind = ResourceKind.DOCUMENTO;
                kindName = BlinkApp.appContext.getResources().getString(StringResources.document);
        }
    }

}
