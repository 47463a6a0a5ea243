/*
 * Wraps one toolbar entry described by a JSON string and binds it to a view in a container,
 * reusing the view whose tag equals the entry's id or creating one. The constructor parses the
 * fields and, when an icon path is given, loads the icon from a local file, downloading it first
 * if the file is absent; without a usable icon the entry is shown as a text label. addToLayout
 * skips entries that have no action unless their id is in hiddenIds. updateView applies the title
 * or icon, active tint, enabled state, visibility and click handlers that run JavaScript in the
 * WebView.
 */
package com.pelvilio.base.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvilio.base.ResourceIds;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ToolItem {

    /**
     * Ids listed here stay in the toolbar even without an action, because isRemovable returns
     * false for them.
     */
    public static HashSet<String> hiddenIds = new HashSet<String>(Arrays.asList("tool-resources"));

    public Activity activity;
    public WebView webView;
    public String action = null;
    public String title = null;
    public String toolId = "";
    public String iconPath = null;
    public Drawable iconDrawable = null;
    public String color = null;
    public boolean active = false;
    public boolean enabled = false;
    public boolean visible = false;
    public String onLongClickAction = null;

    public LinearLayout container;
    /**
     * The existing view found by tag in the container, or null until addToLayout creates one.
     */
    public View view;

    /**
     * Throws JSONException when title, id, enabled or visible is missing, since those are read
     * without a has check; the other keys are optional.
     */
    public ToolItem(Activity activity, WebView webView, String itemJsonString, LinearLayout container) throws JSONException {
        this.activity = activity;
        this.webView = webView;

        JSONObject json = new JSONObject(itemJsonString);
        if (json.has("action")) {
            this.action = json.getString("action");
        }
        this.title = json.getString("title");
        this.toolId = json.getString("id");
        if (toolId == null)
            toolId = "";
        if (json.has("icon")) {
            this.iconPath = json.getString("icon");
        }
        if (json.has("color")) {
            this.color = json.getString("color");
        }
        if (json.has("active")) {
            this.active = json.getBoolean("active");
        }
        this.enabled = json.getBoolean("enabled");
        this.visible = json.getBoolean("visible");
        if (json.has("off")) {
            json.getBoolean("off");
        }
        if (json.has("onLongClick")) {
            this.onLongClickAction = json.getString("onLongClick");
        }

        // The local copy is tried first; if that file is missing the icon is fetched from its
        // remote URL to a local path, and a failed download leaves iconDrawable null so the entry
        // falls back to a text label.
        if (this.iconPath != null) {
            String iconLocal = UrlHelper.toPhysicalPath(iconPath);
            boolean iconExists = new File(iconLocal).exists();
            if (!iconExists) {
                iconLocal = UrlHelper.prependHost(iconPath);

                String iconPathRemote = UrlHelper.toRemoteUrl(iconPath);
                try {
                    HttpTask.downloadToFile(iconPathRemote, 7, iconLocal);
                } catch (Exception ex) {
                    BridgeUtils.logException(ex, "No se pudo descargar icono " + iconPath, true);
                    // This early exit still sets container and view, as the normal path below
                    // does.
                    this.container = container;
                    this.view = container.findViewWithTag(toolId);
                    return;
                }
            }

            // Drawable.createFromPath returns null when the file cannot be decoded, which also
            // leads to a text label.
            this.iconDrawable = Drawable.createFromPath(iconLocal);
        }

        this.container = container;
        this.view = container.findViewWithTag(toolId);
    }

    /**
     * True for entries with no action unless their id is in hiddenIds; addToLayout neither creates
     * nor updates such entries.
     */
    public boolean isRemovable() {
        return this.action == null && !hiddenIds.contains(this.toolId);
    }

    public void addToLayout() {
        if (isRemovable())
            return;

        // A view already tagged with this id in the container is only refreshed; otherwise a
        // TextView or a ScaledImageView is chosen by whether an icon loaded.
        if (this.view == null) {
            if (this.iconDrawable == null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;

                this.view = new TextView(activity);
                this.view.setLayoutParams(params);
                ((TextView) this.view).setText(this.title);
            } else {
                // Icons take the container's full height, and ScaledImageView derives their width
                // from it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;

                this.view = new ScaledImageView(activity);
                this.view.setLayoutParams(params);
                ((ImageView) this.view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // An empty id leaves the view untagged, so later lookups by id do not find it.
            if (!toolId.isEmpty())
                this.view.setTag(toolId);

            updateView();

            this.container.addView(this.view);
        } else {
            updateView();
        }
    }

    public final void updateView() {
        if (this.iconDrawable == null) {
            ((TextView) this.view).setText(this.title);
        } else {
            ImageView imageView = (ImageView) this.view;

            imageView.setImageDrawable(this.iconDrawable);

            if (this.active) {
                imageView.setColorFilter(ContextCompat.getColor(activity, ResourceIds.ab_item_selected));
            } else {
                // A transparent filter leaves the icon's own colors, which removes the active
                // tint.
                imageView.setColorFilter(Color.TRANSPARENT);
            }

            imageView.setClickable(this.enabled);
            imageView.setEnabled(this.enabled);

            // Disabled icons are drawn at 30% opacity and ignore clicks.
            if (this.enabled) {
                imageView.setAlpha(1f);
            } else {
                imageView.setAlpha(0.3f);
            }
        }

        this.view.setVisibility(this.visible == true ? View.VISIBLE : View.GONE);

        // A click runs the action string as JavaScript in the WebView.
        if (this.action != null) {
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelperUtils.runJavascript(webView, ToolItem.this.action);
                }
            });
        }

        // A color setting takes precedence, so onLongClick is ignored for entries that have a
        // color.
        if (this.color != null) {
            this.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Only these four ids count as pen tools; other colored tools run the same
                    // action as a plain click.
                    boolean isPen =
                            ToolItem.this.toolId.equals("boton_rotulador")
                                    || ToolItem.this.toolId.equals("boton_subrayador")
                                    || ToolItem.this.toolId.equals("tool-ink")
                                    || ToolItem.this.toolId.equals("tool-highlight");

                    // Pen and highlighter tools open a color picker
                    if (isPen) {
                        AmbilWarnaDialog picker = new AmbilWarnaDialog(activity, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                // Double quotes inside, so the single-quoted argument stays one string.
                                String jsonString = "{\"red\" : " + Color.red(color) + ","
                                        + "\"green\" : " + Color.green(color) + ","
                                        + "\"alpha\" : " + Color.alpha(color) + ","
                                        + "\"blue\" : " + Color.blue(color) + "}";
                                // For opaque red the argument is {"red" : 255,"green" : 0,"alpha"
                                // : 255,"blue" : 0}, passed to the action as a function call.
                                HelperUtils.runJavascript(webView, ToolItem.this.action + "('" + jsonString + "')");
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }
                        });
                        picker.getDialog().show();
                    } else {
                        HelperUtils.runJavascript(webView, ToolItem.this.action);
                    }

                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else if (this.onLongClickAction != null) {
            this.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    HelperUtils.runJavascript(webView, ToolItem.this.onLongClickAction);
                    return true;
                }
            });
        }
    }

    // Image view that takes the parent's height and keeps the drawable's aspect ratio
    public class ScaledImageView extends androidx.appcompat.widget.AppCompatImageView {
        public ScaledImageView(Context context) {
            super(context, null, 0);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Drawable drawable = getDrawable();

            if (drawable != null) {
                // Width follows the drawable's aspect ratio at the measured height: a 60x40 icon
                // in a 120 px tall bar gets scale 3 and width 180.
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                float scale = (float) height / (float) drawable.getIntrinsicHeight();

                int width = (int) (drawable.getIntrinsicWidth() * scale);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }

    }

}
