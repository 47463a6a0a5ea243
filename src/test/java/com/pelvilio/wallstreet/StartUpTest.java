package com.pelvilio.wallstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.StyleRes;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.wallstreet.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTestBase {

    @Test
    public void launcherStartsTheAppAndShowsTheLoginForm() {
        assertEquals(AppConfig.ErrorCode.NO_ERROR, app.errorCode);
        assertTrue(app.getLocalServerPort() > 0);

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(ViewIds.form_email) instanceof EditText);
        assertTrue(activity.findViewById(ViewIds.form_password) instanceof EditText);
        assertTrue(activity.findViewById(ViewIds.form_button) instanceof LinearLayout);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.loginForm).getVisibility());
    }

    @Test
    public void generatedIdsAgreeWithTheCodesPinnedNumbers() {
        assertEquals(R.id.form_email, ViewIds.form_email);
        assertEquals(R.id.ProgressBarContainer, ViewIds.ProgressBarContainer);
        assertEquals(R.string.no_content_tit, StringResources.no_content_tit);
        assertEquals(R.drawable.m_mensajes, com.pelvilio.base.Drawables.m_mensajes);
        assertEquals(R.color.tab_icon_selected, com.pelvilio.base.ResourceIds.tab_icon_selected);
        assertEquals(R.menu.menu_select_text, com.pelvilio.base.MenuIds.menu_select_text);
        assertEquals(R.layout.tabs_layout, LayoutRes.tabs_layout);
        assertEquals(R.style.themeLogin, StyleRes.themeLogin);
        assertNotNull(RuntimeEnvironment.getApplication().getString(StringResources.per_completed));
    }
}
