/*
 * Checks that each layout and menu resource holds the views and items the app's code finds by id,
 * each of the class the code casts it to. The layouts are inflated in a plain Activity and each id
 * is looked up. The has helper takes id and class pairs; the audio pairs recur in three layouts
 * and the image pairs in two. A second test opens the login screen and checks the typefaces it
 * applies.
 */
package com.pelvilio.wallstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.MenuIds;
import com.pelvilio.base.ViewIds;
import com.pelvilio.wallstreet.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each layout holds the views the code looks up, of the types it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest extends AppTestBase {

    /**
     * Reads the arguments as pairs of an Integer view id and the Class the view must be an
     * instance of; an odd count fails with an index error. Subclasses pass, so View.class only
     * checks that the id exists.
     */
    static void has(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            View v = root.findViewById((Integer) idsAndTypes[i]);
            // Fails naming the id when the layout lacks that view, before the type check could
            // dereference null.
            assertNotNull("view " + idsAndTypes[i], v);
            assertTrue(v.getClass() + " for " + idsAndTypes[i], ((Class<?>) idsAndTypes[i + 1]).isInstance(v));
        }
    }

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeUses() {
        // A started plain Activity gives a themed context for inflating layouts outside the app's
        // own screens.
        Activity a = Robolectric.setupActivity(Activity.class);
        LayoutInflater inf = LayoutInflater.from(a);
        // The audio bar's views, checked in each layout that embeds the bar.
        Object[] audio = {ViewIds.audioParent, LinearLayout.class, ViewIds.audio_play, ImageView.class, ViewIds.audio_pause, ImageView.class,
                ViewIds.audio_stop, ImageView.class, ViewIds.audio_progress, SeekBar.class, ViewIds.timeleft, TextView.class, ViewIds.timeright, TextView.class};
        // The picture viewer's views; its close control only has to be some View.
        Object[] image = {ViewIds.pineImage, ImageView.class, ViewIds.pineImageCerrar, View.class};

        // A null parent inflates each layout on its own, with no root to attach to.
        has(inf.inflate(LayoutRes.login_layout, null), ViewIds.form_email, EditText.class, ViewIds.form_password, EditText.class,
                ViewIds.form_url, EditText.class, ViewIds.form_button, LinearLayout.class, ViewIds.ProgressBarContainer, LinearLayout.class,
                ViewIds.progressBar, ProgressBar.class, ViewIds.progressBarTitle, TextView.class, ViewIds.progressBarMsg, TextView.class,
                ViewIds.tosAgreementTextarea, EditText.class, ViewIds.tosAgreementTitle, TextView.class, ViewIds.tosAgreementAccept, View.class,
                ViewIds.RelativeLayout, RelativeLayout.class, ViewIds.disclaimer, View.class, ViewIds.loginForm, View.class);
        has(inf.inflate(LayoutRes.progress_layout, null), ViewIds.ProgressBarContainer, LinearLayout.class, ViewIds.progressBar, ProgressBar.class);
        has(inf.inflate(LayoutRes.alert_dialog, null), ViewIds.alert_dialog_title, TextView.class, ViewIds.alert_dialog_msg, TextView.class,
                ViewIds.alert_dialog_ok_btn, Button.class, ViewIds.alert_dialog_cancel_btn, Button.class, ViewIds.alert_dialog_btn_group, LinearLayout.class,
                ViewIds.alert_dialog_left_margin, View.class, ViewIds.alert_dialog_right_margin, View.class);
        View tabs = inf.inflate(LayoutRes.tabs_layout, null);
        // TabHost finds its tab widget by the platform id android.R.id.tabs, so the layout must
        // use the platform ids here.
        has(tabs, android.R.id.tabhost, TabHost.class, android.R.id.tabs, View.class, ViewIds.tab1, View.class, ViewIds.webViewsParent,
                RelativeLayout.class, ViewIds.loadingWebView, ImageView.class, ViewIds.rootView, RelativeLayout.class);
        has(tabs, audio);
        has(tabs, image);
        // The picture viewer's container must itself sit inside a RelativeLayout, a check has
        // cannot make because it only looks at the view it finds.
        assertTrue(tabs.findViewById(ViewIds.pineImageParent).getParent() instanceof RelativeLayout);
        // The loading view's background must be a frame animation.
        assertTrue(tabs.findViewById(ViewIds.loadingWebView).getBackground() instanceof AnimationDrawable);
        has(inf.inflate(LayoutRes.tab_layout, null), ViewIds.imageView, ImageView.class, ViewIds.textView, TextView.class);
        has(inf.inflate(LayoutRes.action_bar, null), ViewIds.action_bar_parent, View.class, ViewIds.ab_soporte_btn, View.class, ViewIds.ab_descarga, TextView.class);
        View web = inf.inflate(LayoutRes.webview_layout, null);
        has(web, ViewIds.webViewsParent, RelativeLayout.class, ViewIds.rootView, RelativeLayout.class, ViewIds.dialog_title, TextView.class,
                ViewIds.recursosParent, View.class, ViewIds.recursosListado, ListView.class);
        has(web, audio);
        has(web, image);
        has(inf.inflate(LayoutRes.action_bar2, null), ViewIds.action_bar_parent, View.class, ViewIds.btn_world, View.class,
                ViewIds.btn_close, View.class, ViewIds.ABBtnsLayout, LinearLayout.class);
        View record = inf.inflate(LayoutRes.record_audio_layout, null);
        has(record, ViewIds.start, ImageView.class, ViewIds.stop, ImageView.class, ViewIds.done, Button.class, ViewIds.cancel, Button.class,
                ViewIds.record_audio_visualizer, LinearLayout.class, ViewIds.dots, TextView.class);
        has(record, audio);
        has(inf.inflate(LayoutRes.video_layout, null), ViewIds.videoView, VideoView.class);
        has(inf.inflate(LayoutRes.recurso_elemento, null), ViewIds.recurso_titulo, TextView.class, ViewIds.recurso_subtitulo, TextView.class,
                ViewIds.recurso_icono, ImageView.class);

        // A PopupMenu is used only to get an empty Menu to inflate menu_select_text into; the tabs
        // view anchors it and the popup is never shown.
        Menu menu = new PopupMenu(a, tabs).getMenu();
        a.getMenuInflater().inflate(MenuIds.menu_select_text, menu);
        // Both items the code looks up must exist in the inflated menu.
        assertNotNull(menu.findItem(ViewIds.subrayar));
        assertNotNull(menu.findItem(ViewIds.cancelar));
    }

    @Test
    public void theLoginScreenOpensWithItsFonts() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Typeface font = ((TextView) login.findViewById(ViewIds.form_email)).getTypeface();
        // The email field must carry the typeface the screen loaded as regularTypeface.
        assertEquals(login.regularTypeface, font);
        assertNotNull(login.mediumTypeface);
        // The bold font is only checked to load from the app's assets.
        assertNotNull(Typeface.createFromAsset(login.getAssets(), "fonts/SourceSansPro_Bold.ttf"));
    }
}
