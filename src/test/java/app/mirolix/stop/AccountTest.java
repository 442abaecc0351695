/*
 * Robolectric tests that drive the account screens against a backend reached through StandIn: sign
 * up with a city, OTP check and resend, choosing a society, address, log in, forgotten password,
 * guest entry and the install referrer. Each test makes whatever users it needs with direct
 * StandIn.get calls, then builds a screen, types into its fields and taps buttons. It then checks
 * the next started intent, a snackbar, the app's "Mypreference" file or the profile the backend
 * now reports. Values written to that preference file carry state between steps, as with the
 * mobile that the otp screen is opened with.
 */
package app.mirolix.stop;

import static app.mirolix.stop.StandIn.waitForSnack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;

import app.mirolix.stop.Activity.Address;
import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Login;
import app.mirolix.stop.Activity.MainActivity;
import app.mirolix.stop.Activity.Society;
import app.mirolix.stop.Activity.forget_password;
import app.mirolix.stop.Activity.otp;
import app.mirolix.stop.Activity.signup;

/** Sign up, OTP, society, address, log in, forgotten password, guest, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, so StandIn is started before any StandIn.get call or screen in that
     * test.
     */
    @Before
    public void startBackend() throws Exception {
        StandIn.start();
    }

    /**
     * This is the same private preference file the screens write to, since tests read the stored
     * mobile, otp, user_id and society_id back from it; tests also seed it before opening a
     * screen.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
    }

    /**
     * nextInt(999999999) gives 0 to 999999998, so the mobile is a ten-digit number from 9000000000
     * to 9999999998; for example, 12345 gives "9000012345". A random number keeps each test's
     * sign-up apart from earlier ones.
     */
    static String newMobile() {
        return String.valueOf(9000000000L + new Random().nextInt(999999999));
    }

    /**
     * setText still fires any TextWatcher on the field, so filters that react to typing run as
     * they would for a user.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Class name of the intent's explicit component, used to check which screen was started; an
     * intent with no component makes this throw a NullPointerException.
     */
    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A signed-up user whose OTP is not checked yet; returns the OTP. */
    static String signUpOnBackend(String mobile) throws Exception {
        // Signs up on the backend directly, skipping the screen, and returns the otp from the
        // reply; the mobile is put into the email so each user gets a distinct address.
        return StandIn.get("SignUp?email=u" + mobile + "@example.com&mobile=" + mobile
                + "&name=Tester&ref_code=&city_id=1").getString("otp");
    }

    /** Opens Society as the app does (with the _from extra), waits for the list and taps the society named. */
    static Intent chooseSociety(Intent toSociety, String typed, String expectedName) throws Exception {
        // Built with the caller's intent so its _from extra reaches Society;
        // chooseSocietyByTypedNameOpensAddress later sees it as req_from on the Address intent.
        final Society society = Robolectric.buildActivity(Society.class, toSociety).setup().get();
        final RecyclerView rv = society.findViewById(R.id.rv);
        // The society list loads asynchronously, so the search text is only typed once the adapter
        // has rows.
        StandIn.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        ((EditText) society.findViewById(R.id.searchview)).setText(typed);
        // Runs the main-thread work queued by the text change, so the filter has applied; exactly
        // one society must then match the typed text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // RecyclerView only creates view holders once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition(0) returns null. 1080x1920 is a phone-sized screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The row's btn TextView shows the society name and is also what gets tapped.
        TextView row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn);
        assertEquals(expectedName, row.getText().toString());
        row.performClick();
        // The tap must start Address; that intent is returned so callers can build Address from
        // it.
        Intent next = StandIn.nextStarted(society);
        assertEquals(Address.class.getName(), started(next));
        return next;
    }

    @Test
    public void signUpSendsTheDetailsAndOpensOtp() throws Exception {
        signup screen = Robolectric.setupActivity(signup.class);
        final Spinner cities = screen.findViewById(R.id.operator);
        // The city spinner is filled from the backend with three cities, Jaipur first; index 1 is
        // the city the profile later reports as Pune.
        StandIn.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);
        assertEquals("Jaipur", cities.getAdapter().getItem(0).toString());
        cities.setSelection(1);
        // Lets the spinner's selection reach its listener before the form is sent.
        shadowOf(Looper.getMainLooper()).idle();

        String mobile = newMobile();
        type(screen, R.id.name, "Asha");
        type(screen, R.id.mobile, mobile);
        type(screen, R.id.mail, "asha" + mobile + "@example.com");
        // Next opens otp and stores the typed mobile in the preferences.
        screen.findViewById(R.id.next).performClick();
        assertEquals(otp.class.getName(), started(StandIn.nextStarted(screen)));
        assertEquals(mobile, prefs().getString("mobile", null));

        // Completes the OTP step on the backend with the otp the app stored, then reads the
        // profile to check that the name, the email and the selected city reached the backend.
        String userId = StandIn.get("check_opt?otp=" + prefs().getString("otp", null) + "&mobile=" + mobile).getString("user_id");
        JSONObject user = StandIn.get("my_profile?user_id=" + userId).getJSONObject("user_details");
        assertEquals("Asha", user.getString("user_name"));
        assertEquals("asha" + mobile + "@example.com", user.getString("email_id"));
        assertEquals("Pune", user.getString("city_name"));
    }

    @Test
    public void signUpRefusesAShortMobileAndABadEmail() throws Exception {
        signup screen = Robolectric.setupActivity(signup.class);
        final Spinner cities = screen.findViewById(R.id.operator);
        StandIn.waitFor(() -> cities.getAdapter() != null);
        type(screen, R.id.name, "Asha");
        // A five-digit mobile together with a valid email isolates the length rule.
        type(screen, R.id.mobile, "98765");
        type(screen, R.id.mail, "asha@example.com");
        screen.findViewById(R.id.next).performClick();
        waitForSnack(screen, "Phone no. should be of 10 digits.");

        type(screen, R.id.mobile, newMobile());
        // A valid mobile with an email that has no "@" isolates the email rule.
        type(screen, R.id.mail, "asha-at-example");
        screen.findViewById(R.id.next).performClick();
        waitForSnack(screen, "Invalid email address.");
        // Neither refused attempt may start another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void otpCheckedByTheBackendOpensSociety() throws Exception {
        String mobile = newMobile();
        String code = signUpOnBackend(mobile);
        prefs().edit().putString("mobile", mobile).commit();
        otp screen = Robolectric.setupActivity(otp.class);

        // Picks a code that surely differs from the real one: 4321 if the real code is 1234, and
        // 1234 otherwise.
        type(screen, R.id.otp, code.equals("1234") ? "4321" : "1234");
        screen.findViewById(R.id.next).performClick();
        waitForSnack(screen, "Invalid OTP");
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.otp, code);
        screen.findViewById(R.id.next).performClick();
        Intent next = StandIn.nextStarted(screen);
        assertEquals(Society.class.getName(), started(next));
        assertEquals("otp", next.getStringExtra("_from"));
        // A correct OTP stores a non-empty user_id and opens Society marked with _from "otp".
        assertTrue(prefs().getString("user_id", "").length() > 0);
    }

    @Test
    public void resendAfterTheCountdownGetsANewOtp() throws Exception {
        String mobile = newMobile();
        signUpOnBackend(mobile);
        prefs().edit().putString("mobile", mobile).commit();
        otp screen = Robolectric.setupActivity(otp.class);
        View resend = screen.findViewById(R.id.resend);
        // The resend link is hidden while the countdown runs.
        assertEquals(View.INVISIBLE, resend.getVisibility());

        // Advances the main looper's clock by 31 seconds, so the link must appear within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        waitForSnack(screen, "A new OTP has been sent to " + mobile);
        // After a resend the link is hidden again and resend_txt is shown.
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resend_txt).getVisibility());
    }

    @Test
    public void chooseSocietyByTypedNameOpensAddress() throws Exception {
        String mobile = newMobile();
        // The user now has a checked OTP but no society yet.
        String userId = StandIn.get("check_opt?otp=" + signUpOnBackend(mobile) + "&mobile=" + mobile).getString("user_id");
        prefs().edit().putString("user_id", userId).commit();

        Intent toSociety = new Intent(RuntimeEnvironment.getApplication(), Society.class).putExtra("_from", "otp");
        Intent next = chooseSociety(toSociety, "lake", "Lake View Towers");
        assertEquals("otp", next.getStringExtra("req_from"));
        // Lake View Towers has society id 2 on the backend.
        assertEquals("2", prefs().getString("society_id", null));
        // banner_list is written by a later asynchronous step, so the test waits for it before
        // reading the profile's society_name.
        StandIn.waitFor(() -> prefs().getString("banner_list", null) != null);
        assertEquals("Lake View Towers",
                StandIn.get("my_profile?user_id=" + userId).getJSONObject("user_details").getString("society_name"));
    }

    @Test
    public void ddressIsSavedThenLogin() throws Exception {
        String mobile = newMobile();
        String userId = StandIn.get("check_opt?otp=" + signUpOnBackend(mobile) + "&mobile=" + mobile).getString("user_id");
        prefs().edit().putString("user_id", userId).commit();
        Intent toAddress = chooseSociety(new Intent(RuntimeEnvironment.getApplication(), Society.class)
                .putExtra("_from", "otp"), "green", "Green Park Residency");

        Address screen = Robolectric.buildActivity(Address.class, toAddress).setup().get();
        screen.findViewById(R.id.next).performClick();
        // Next with the flat field empty is refused with a snackbar and nothing is saved yet.
        waitForSnack(screen, "Enter flat/floor number");
        type(screen, R.id.flat, "B-12");
        // The ampersand checks that the address reaches the backend whole, because an unescaped &
        // in a query string would split it into two parameters.
        type(screen, R.id.address, "Ring Road & Park");
        screen.findViewById(R.id.next).performClick();
        assertEquals(Login.class.getName(), started(StandIn.nextStarted(screen)));
        String address = StandIn.get("my_profile?user_id=" + userId).getJSONObject("user_details").getString("address");
        // Only the presence of both typed parts is checked, not how the stored address joins them.
        assertTrue(address, address.contains("B-12") && address.contains("Ring Road & Park"));
    }

    @Test
    public void logInOpensDashboardAndAWrongPasswordGetsTheBackendsMessage() throws Exception {
        String[] user = StandIn.newUser();
        Login screen = Robolectric.setupActivity(Login.class);
        type(screen, R.id.mobile, user[0]);
        // Appending "9" makes the password wrong while the mobile stays valid; the snackbar text
        // is the backend's message.
        type(screen, R.id.pass, user[1] + "9");
        screen.findViewById(R.id.login).performClick();
        waitForSnack(screen, "Invalid mobile or password");
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The right password ends on Dashboard, which shows the society that newUser gave this
        // user.
        Dashboard dashboard = StandIn.logIn(user[0], user[1]);
        assertEquals(user[2], prefs().getString("user_id", null));
        assertEquals("Green Park Residency", ((TextView) dashboard.findViewById(R.id.soc_)).getText().toString());
    }

    @Test
    public void logInWithNoSocietyYetOpensSocietyAndTakesTheLoaderDown() throws Exception {
        String mobile = newMobile();
        String msg = StandIn.get("check_opt?otp=" + signUpOnBackend(mobile) + "&mobile=" + mobile).getString("msg");
        Login screen = Robolectric.setupActivity(Login.class);
        type(screen, R.id.mobile, mobile);
        // The OTP reply's msg holds the generated password; the regex keeps only the digits after
        // "password is", so "... your password is 4821 ..." becomes "4821".
        type(screen, R.id.pass, msg.replaceAll(".*password is (\\d+).*", "$1"));
        screen.findViewById(R.id.login).performClick();
        Intent next = StandIn.nextStarted(screen);
        assertEquals(Society.class.getName(), started(next));
        assertEquals("login", next.getStringExtra("_from"));
        // The loader dialog shown during login must be dismissed even though this flow leaves for
        // Society rather than Dashboard.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordGivesANewOneThatLogsIn() throws Exception {
        String[] user = StandIn.newUser();
        Login login = Robolectric.setupActivity(Login.class);
        login.findViewById(R.id.forget).performClick();
        Intent toForget = StandIn.nextStarted(login);
        forget_password screen = Robolectric.buildActivity(forget_password.class, toForget).setup().get();
        type(screen, R.id.mobile, user[0]);
        screen.findViewById(R.id.submit).performClick();
        // The reply appears in forget_password's own AlertDialog, so the test waits until that
        // dialog type is the latest one and is showing.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof forget_password.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String msg = ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
        String password = msg.replaceAll(".*password is (\\d+).*", "$1");
        // The new password is pulled out with the same regex; it must be all digits and differ
        // from the old one.
        assertTrue(msg, !password.equals(user[1]) && password.matches("\\d+"));

        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(Login.class.getName(), started(StandIn.nextStarted(screen)));
        // The new password has to log in all the way to Dashboard.
        StandIn.logIn(user[0], password);
    }

    @Test
    public void exploreAsGuestOpensDashboard() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.explore).performClick();
        Intent next = StandIn.nextStarted(main);
        assertEquals(Dashboard.class.getName(), started(next));
        // Guest mode stores user_id "1" and still opens a Dashboard that shows a society name.
        assertEquals("1", prefs().getString("user_id", null));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        assertEquals("Green Park Residency", ((TextView) dashboard.findViewById(R.id.soc_)).getText().toString());
    }

    /**
     * Sends the install referrer broadcast to this package only, then idles the looper so the
     * receiver has run before the test continues.
     */
    private static void referrer(String value) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerPrefillsTheReferralCode() throws Exception {
        // A plain referrer value is stored as referrer_id and prefilled into signup's referral
        // code field.
        referrer("GUEST1");
        assertEquals("GUEST1", prefs().getString("referrer_id", null));
        signup screen = Robolectric.setupActivity(signup.class);
        assertEquals("GUEST1", ((EditText) screen.findViewById(R.id.rcode)).getText().toString());
    }

    @Test
    public void nOrganicInstallPrefillsNothing() throws Exception {
        // An organic utm string is not taken as a referral code, so the field stays empty.
        referrer("utm_source=google-play&utm_medium=organic");
        signup screen = Robolectric.setupActivity(signup.class);
        assertEquals("", ((EditText) screen.findViewById(R.id.rcode)).getText().toString());
    }
}
