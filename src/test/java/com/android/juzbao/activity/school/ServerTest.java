package com.android.juzbao.activity.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.zcomponent.http.HttpDataLoader;
import com.jzbwlkj.newenergy.R;

import forum.ForumServer;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against its own server stand-in, on a free port that the app's base URL points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(0);
        HttpDataLoader.sBaseUrl = "http://localhost:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run, as replies arrive from background threads, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Sends a form straight to the server, as the app would. */
    protected String post(String path, String form) {
        return server.reply(path, null, form.getBytes(StandardCharsets.UTF_8)).toString();
    }

    protected static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }
}
