package app.mirolix.stop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Login;

/** Starts the backend stand-in once for the test JVM; runs the main looper while the app waits for its answers. */
public final class StandIn {

    public static final int PORT = 8765;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            // A sandbox of this JVM may serve already (the property tells). Another test JVM may hold the
            // port too, and its server goes when that JVM ends: wait for the port and serve our own.
            for (int i = 0; System.getProperty("stop.standin") == null; i++) {
                try {
                    backend.Backend.start(PORT);
                    System.setProperty("stop.standin", "serving");
                } catch (BindException e) {
                    if (i == 1200) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            started = true;
        }
    }

    /** Idles the main looper until the condition holds; answers come back from worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for the app");
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Calls the stand-in directly, e.g. get("get_mycart?user_id=2&society_id=1"). */
    public static JSONObject get(String endpointAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/stop/app/" + endpointAndQuery).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A new verified user with society 1 and an address, made through the stand-in: {mobile, password, user_id}. */
    public static String[] newUser() throws Exception {
        start();
        String mobile = String.valueOf(9000000000L + new Random().nextInt(999999999));
        JSONObject signUp = get("SignUp?email=u" + mobile + "@example.com&mobile=" + mobile + "&name=Tester&ref_code=&city_id=1");
        JSONObject checked = get("check_opt?otp=" + signUp.getString("otp") + "&mobile=" + mobile);
        String userId = checked.getString("user_id");
        String password = checked.getString("msg").replaceAll(".*password is (\\d+).*", "$1");
        get("update_society?society_id=1&user_id=" + userId);
        get("update_address?user_id=" + userId + "&floor_no=2&address=Main%20Road");
        return new String[]{mobile, password, userId};
    }

    /** Logs in on the Login screen, as a user does, and returns the Dashboard that it opens. */
    public static Dashboard logIn(String mobile, String password) throws Exception {
        start();
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.login).performClick();
        Intent next = nextStarted(login);
        if (!Dashboard.class.getName().equals(next.getComponent().getClassName())) {
            fail("login opened " + next.getComponent());
        }
        return Robolectric.buildActivity(Dashboard.class, next).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the list to hold row i, lays the list out and returns that row. */
    public static View row(final RecyclerView rv, final int i) throws Exception {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Binds row from's view holder to item to, as scrolling reuses a row view. */
    public static void rebind(RecyclerView rv, int from, int to) {
        rv.getAdapter().onBindViewHolder(rv.findViewHolderForAdapterPosition(from), to);
    }

    /** Waits until one of the app's custom snackbars (TextView R.id.tv) on the activity's window reads the message. */
    public static void waitForSnack(final Activity activity, final String message) throws Exception {
        waitFor(() -> snacks(activity.getWindow().getDecorView(), new StringBuilder("\n")).contains("\n" + message + "\n"));
    }

    private static String snacks(View v, StringBuilder texts) {
        if (v.getId() == R.id.tv && v instanceof TextView) {
            texts.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                snacks(((ViewGroup) v).getChildAt(i), texts);
            }
        }
        return texts.toString();
    }
}
