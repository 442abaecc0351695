/*
 * Checks the launcher: with fresh preferences it starts nothing until a button is tapped, and with
 * the logged-in preference set it starts Dashboard at once.
 */
package app.mirolix.stop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Login;
import app.mirolix.stop.Activity.MainActivity;
import app.mirolix.stop.Activity.signup;

/** The launcher offers sign up and log in, and sends a logged-in user to Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signUpAndLogInOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.sign_up).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the second
        // click sees only the Login intent.
        assertEquals(signup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.login).performClick();
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserGoesStraightToDashboard() {
        // Writes key "false" as "true" in "Mypreference", the marker the launcher reads as logged
        // in; commit stores it synchronously, before the activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mypreference", Context.MODE_PRIVATE)
                .edit().putString("false", "true").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Dashboard.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
