package app.mirolix.stop;

import static app.mirolix.stop.AccountTest.chooseSociety;
import static app.mirolix.stop.AccountTest.started;
import static app.mirolix.stop.AccountTest.type;
import static app.mirolix.stop.StandIn.text;
import static app.mirolix.stop.StandIn.waitForSnack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.mirolix.stop.Activity.Address;
import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.MainActivity;
import app.mirolix.stop.Activity.Society;
import app.mirolix.stop.Fragments.settings;

/** The settings screen of Dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens Settings from the drawer and taps one of its entries; returns the frame's view afterwards. */
    static View settingsEntry(Dashboard dashboard, int entry) {
        dashboard.findViewById(R.id.settings).performClick();
        // Runs what the click posted to the main looper, such as a fragment transaction, so that
        // the frame holds the settings screen before the entry is looked up in it.
        shadowOf(Looper.getMainLooper()).idle();
        frame(dashboard).findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The frame is read again after the second idle, because the entry may have put a new
        // screen into it, and that screen is what callers inspect.
        return frame(dashboard);
    }

    /**
     * Looked up on every call rather than kept, since clicks change which fragment fills
     * R.id.frame.
     */
    static View frame(Dashboard dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    static void changePassword(Dashboard dashboard, String password, String confirmation) {
        View screen = settingsEntry(dashboard, R.id.pass);
        ((EditText) screen.findViewById(R.id.newP)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmP)).setText(confirmation);
        // Both fields are sent as typed; whether they match is checked by the app, as
        // passwordsThatDoNotMatchAreRefused shows.
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void profileShowsTheUsersDetails() throws Exception {
        String[] user = StandIn.newUser();
        Dashboard dashboard = StandIn.logIn(user[0], user[1]);
        final View profile = settingsEntry(dashboard, R.id.profile);
        StandIn.waitFor(() -> text(profile, R.id.uname).length() > 0);
        assertEquals("Tester", text(profile, R.id.uname));
        assertEquals(user[0], text(profile, R.id.mobile));
        assertEquals("u" + user[0] + "@example.com", text(profile, R.id.mail));
        assertEquals("Green Park Residency", text(profile, R.id.society));
        assertEquals("2, Main Road", text(profile, R.id.address));
    }

    @Test
    public void changedPasswordWorksAtLogin() throws Exception {
        String[] user = StandIn.newUser();
        Dashboard dashboard = StandIn.logIn(user[0], user[1]);
        changePassword(dashboard, "new pass+1", "new pass+1");
        waitForSnack(dashboard, "Password changed");
        // logIn fails the test unless Login opens Dashboard, so this line is the assertion.
        StandIn.logIn(user[0], "new pass+1");
    }

    @Test
    public void passwordsThatDoNotMatchAreRefused() throws Exception {
        String[] user = StandIn.newUser();
        Dashboard dashboard = StandIn.logIn(user[0], user[1]);
        changePassword(dashboard, "secret1", "secret2");
        waitForSnack(dashboard, "Password do not matched.");
        assertEquals("success", StandIn.get("login__php?mobile=" + user[0] + "&password=" + user[1]).getString("status"));
    }

    @Test
    public void changeSocietyShowsTheNewOneOnDashboard() throws Exception {
        String[] user = StandIn.newUser();
        Dashboard dashboard = StandIn.logIn(user[0], user[1]);
        settingsEntry(dashboard, R.id.society);
        Intent toSociety = StandIn.nextStarted(dashboard);
        assertEquals(Society.class.getName(), started(toSociety));
        assertEquals("update", toSociety.getStringExtra("_from"));

        Intent toAddress = chooseSociety(toSociety, "Lake", "Lake View Towers");
        Address address = Robolectric.buildActivity(Address.class, toAddress).setup().get();
        type(address, R.id.flat, "C-3");
        type(address, R.id.address, "Lake Road");
        address.findViewById(R.id.next).performClick();
        Intent back = StandIn.nextStarted(address);
        assertEquals(Dashboard.class.getName(), started(back));
        // Checked on the Dashboard that was already open, not only on the new one built below.
        assertEquals("Lake View Towers", text(dashboard.getWindow().getDecorView(), R.id.soc_));

        Dashboard again = Robolectric.buildActivity(Dashboard.class, back).setup().get();
        assertEquals("Lake View Towers", text(again.getWindow().getDecorView(), R.id.soc_));
        assertEquals("Lake View Towers",
                StandIn.get("my_profile?user_id=" + user[2]).getJSONObject("user_details").getString("society_name"));
    }

    @Test
    public void logOutReturnsToMainActivityForGood() throws Exception {
        String[] user = StandIn.newUser();
        Dashboard dashboard = StandIn.logIn(user[0], user[1]);
        settingsEntry(dashboard, R.id.logout);
        // Logout first asks for confirmation in the settings fragment's own dialog type.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof settings.AlertDialog && dialog.isShowing());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(StandIn.nextStarted(dashboard)));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A fresh launcher starting nothing shows the logged-in marker was cleared; StartTest
        // shows it would otherwise go straight to Dashboard.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_up).getVisibility());
    }
}
