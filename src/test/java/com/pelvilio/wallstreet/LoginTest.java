package com.pelvilio.wallstreet;

import static com.pelvilio.wallstreet.TestSupport.typeAndLogIn;
import static com.pelvilio.wallstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.structs.ActivityParams;
import com.pelvilio.wallstreet.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    BlinkApp app;
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = (BlinkApp) RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rightCredentialsSaveTheSessionDownloadContentAndOpenTheMainScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        typeAndLogIn(login, "alice@example.com", "wallstreet1");

        waitFor("the main screen", () -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !Webview1Activity.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull(next);
        ActivityParams saved = BridgeUtils.loadSession();
        assertNotNull(saved);
        assertEquals(101, saved.type);
        assertEquals(3, saved.items.size());
        assertTrue(server.acknowledgements.get(0).contains("status=OK"));
    }
}
