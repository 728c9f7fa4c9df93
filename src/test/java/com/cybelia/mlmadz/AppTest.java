package com.cybelia.mlmadz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybelia.mlmadz.loginscreen.UserSessionManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AccessServer;

/** Runs each test against a new server stand-in, which the app reaches through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AccessServer server;

    @Before
    public void startServer() throws Exception {
        server = AccessServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the app's clock run with the real one and idles the main looper, which gets Volley's and Picasso's answers, until the condition holds. */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the activity that `from` starts, checks its class and starts it with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Posts a form to the server as the app does, to set the scene for a test. */
    protected static JSONObject call(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://backend.example/mlm/access.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    protected static String email(String uname) {
        return uname + "@mail.example";
    }

    /** The password that the server mailed last to the user. */
    protected String password(String uname) {
        String mail = server.lastMail(email(uname));
        return mail.substring(mail.lastIndexOf(' ') + 1);
    }

    /** Signs a user up, named after the username, and returns the user's id. */
    protected String signUp(String uname) throws Exception {
        call("type", "signup", "sponsor", "", "uname", uname, "name", "Name of " + uname,
                "email", email(uname), "mobile", "9876543210");
        return call("type", "login", "uname", uname, "password", password(uname)).getString("usr_id");
    }

    /** Signs a user up and keeps the id in the session, as LoginActivity does. */
    protected String logIn(String uname) throws Exception {
        String id = signUp(uname);
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(id);
        return id;
    }

    /** Lays the list out tall enough for every row and returns the row's view. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 50_000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    protected static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
