/*
 * Robolectric tests of app start-up, run on the app and server that AppTestBase prepares. After
 * start-up the app must have no error code and a positive local server port, and the login
 * activity must show its form. When external storage is not mounted, start-up must root storage in
 * the internal files directory. Every generated resource number must equal the constant with the
 * same name in the classes that pin those ids.
 */
package com.pelvilio.wallstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvilio.base.Drawables;
import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.MenuIds;
import com.pelvilio.base.ResourceIds;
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
    public void withoutSharedStorageTheAppStartsOnInternalStorage() throws Exception {
        // Any state other than mounted counts as no shared storage. The running local server is
        // stopped before initApp, and the port check after it shows that a new one came up. The
        // finally block restores the mounted state even if initApp throws.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("unknown");
        try {
            app.localServer.stop();
            app.initApp();
        } finally {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        }
        assertEquals(app.getFilesDir().getAbsolutePath(), app.storageRoot);
        assertEquals(AppConfig.ErrorCode.NO_ERROR, app.errorCode);
        assertTrue(app.getLocalServerPort() > 0);
    }

    @Test
    public void everyResourceTheCodeNamesHasTheNumberItsClassPins() throws Exception {
        // Each pair joins a generated R class to the class that pins its numbers under the same
        // field names.
        Object[][] pairs = {{R.id.class, ViewIds.class}, {R.string.class, StringResources.class}, {R.drawable.class, Drawables.class},
                {R.color.class, ResourceIds.class}, {R.menu.class, MenuIds.class}, {R.layout.class, LayoutRes.class}, {R.style.class, StyleRes.class}};
        int checked = 0;
        for (Object[] pair : pairs) {
            for (java.lang.reflect.Field generated : ((Class<?>) pair[0]).getFields()) {
                try {
                    // A generated field with no namesake in the pinned class throws
                    // NoSuchFieldException and is skipped, so only the names the code uses are
                    // compared.
                    java.lang.reflect.Field pinned = ((Class<?>) pair[1]).getField(generated.getName());
                    // The field name is the failure message, so a mismatch names the resource.
                    // getInt(null) reads the static value.
                    assertEquals(generated.getName(), pinned.getInt(null), generated.getInt(null));
                    checked++;
                } catch (NoSuchFieldException notNamedByTheCode) {
                }
            }
        }
        // Needing more than 150 matches stops the loop from passing when it compares nothing, for
        // example if the names no longer line up.
        assertTrue(checked > 150);
        assertNotNull(RuntimeEnvironment.getApplication().getString(StringResources.per_completed));
    }
}
