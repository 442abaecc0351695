/*
 * Robolectric tests that log a fresh user into Dashboard, open one side-drawer entry at a time
 * through OrdersTest.drawer, and check the screen it puts into the frame against what the backend
 * returns through StandIn.get. Each test starts from StandIn.newUser, whose element at index 2 is
 * the user id used in query strings. Some tests seed data over those same calls before logging in,
 * so the screen loads it on first display. The helpers slide and pick drive the main looper by
 * hand, because the drawer moves only as frames are drawn and date dialogs act only once the
 * looper is idled.
 */
package app.mirolix.stop;

import static app.mirolix.stop.OrdersTest.drawer;
import static app.mirolix.stop.StandIn.row;
import static app.mirolix.stop.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.product_detail;
import app.mirolix.stop.Fragments.contact_us;
import app.mirolix.stop.Fragments.faq;
import app.mirolix.stop.Fragments.holiday;
import app.mirolix.stop.Fragments.invite;
import app.mirolix.stop.Fragments.offers;
import app.mirolix.stop.Fragments.ref_list;
import app.mirolix.stop.Fragments.shopping_cred;

/** The drawer's Offers, Invite, FAQ, Contact us, Shopping credits and Holidays screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Takes the first two elements of a StandIn.newUser array as the login pair; index 2, the user
     * id, is not needed for logging in.
     */
    private static Dashboard logIn(String[] u) throws Exception {
        return StandIn.logIn(u[0], u[1]);
    }

    @Test
    public void offersListAddToCartAndOpenDetail() throws Exception {
        String[] u = StandIn.newUser();
        Dashboard d = logIn(u);
        // The row count is compared with the offer_lists array fetched just below, so the list on
        // screen and the backend reply have to agree in length.
        RecyclerView rv = (RecyclerView) drawer(d, R.id.offer, offers.class).findViewById(R.id.rv);
        View row = row(rv, 0);
        JSONObject offer = StandIn.get("get_offers?user_id=" + u[2] + "&society_id=1");
        JSONObject first = offer.getJSONArray("offer_lists").getJSONObject(0);
        assertEquals(offer.getJSONArray("offer_lists").length(), rv.getAdapter().getItemCount());
        assertEquals(first.getString("product_name"), text(row, R.id.p_name));

        // Taps trace as 1 + 1 + 1 - 1, which leaves a shown quantity of 2; the cart line checked
        // below must therefore carry qty "2".
        row.findViewById(R.id.plus).performClick();
        row.findViewById(R.id.plus).performClick();
        row.findViewById(R.id.minus).performClick();
        row.findViewById(R.id.add).performClick();
        // The badge counts cart lines, not units, so one product added with quantity 2 gives "1";
        // waitFor polls because the add is answered asynchronously.
        StandIn.waitFor(() -> "1".equals(Dashboard.badge.getText().toString()));
        JSONObject line = StandIn.get("get_mycart?user_id=" + u[2] + "&society_id=1").getJSONArray("cart_lists").getJSONObject(0);
        assertEquals(first.getString("product_id"), line.getString("product_id"));
        assertEquals("2", line.getString("qty"));

        // Tapping the row body, rather than its buttons, starts product_detail with the offer's
        // product_id as the "pid" extra.
        row.findViewById(R.id.ll).performClick();
        Intent next = StandIn.nextStarted(d);
        assertEquals(product_detail.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getString("product_id"), next.getStringExtra("pid"));
    }

    @Test
    public void anOfferRowKeepsNoStaleQuantityAndComesBackAfterARefusal() throws Exception {
        Dashboard d = logIn(StandIn.newUser());
        RecyclerView rv = (RecyclerView) drawer(d, R.id.offer, offers.class).findViewById(R.id.rv);
        View row = row(rv, 0);
        row.findViewById(R.id.plus).performClick();
        StandIn.rebind(rv, 0, 1); // scrolling reuses the row view
        // The row had been tapped once before rebinding, so "1" shows the binding reset the
        // quantity and did not keep the earlier tap.
        assertEquals("1", text(row, R.id.qty));

        // Runs 999 more taps from the reset quantity of 1, which the backend answers with "Invalid
        // quantity".
        for (int i = 1; i < 1000; i++) {
            row.findViewById(R.id.plus).performClick();
        }
        row.findViewById(R.id.add).performClick();
        StandIn.waitForSnack(d, "Invalid quantity");
        // After the refusal the row must return to its idle state: Add visible again and the small
        // loader gone, so the user can retry.
        assertEquals(View.VISIBLE, row.findViewById(R.id.add).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.loaderSmall2).getVisibility());
    }

    @Test
    public void inviteShowsCopiesAndSharesTheCodeAndListsReferrals() throws Exception {
        String[] u = StandIn.newUser();
        // The referral code is read from the backend first so the Invite screen and the share link
        // can be compared against it.
        String code = StandIn.get("my_ref_php?user_id=" + u[2] + "&society_id=1").getJSONObject("user_details").getString("ref_code");
        // Yields a ten-digit number between 8000000000 and 8999999998, so repeated runs rarely
        // sign up the same mobile twice.
        String mobile = String.valueOf(8000000000L + new java.util.Random().nextInt(999999999));
        String otp = StandIn.get("SignUp?email=f" + mobile + "@example.com&mobile=" + mobile + "&name=Friend&ref_code=" + code + "&city_id=1")
                .getString("otp");
        // Shaped like a StandIn.newUser array; only index 2, the user id, is used later, by
        // OrdersTest.order, so the other entries are placeholders.
        String[] friend = {mobile, "", StandIn.get("check_opt?otp=" + otp + "&mobile=" + mobile).getString("user_id")};
        // The friend gets a society and an address before ordering, and the order is placed
        // through OrdersTest.order so it shows in the referral list.
        StandIn.get("update_society?society_id=1&user_id=" + friend[2]);
        StandIn.get("update_address?user_id=" + friend[2] + "&floor_no=1&address=Lane");
        String friendOrder = OrdersTest.order(friend, "102", "1");

        Dashboard d = logIn(u);
        final View screen = drawer(d, R.id.invite, invite.class);
        // The Invite screen keeps parent_ll hidden until its details arrive, so the code is read
        // only once it turns visible.
        StandIn.waitFor(() -> screen.findViewById(R.id.parent_ll).getVisibility() == View.VISIBLE);
        assertEquals(code, text(screen, R.id.ref_code));

        screen.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button copies the redeem code shown above the referral code (RDM + code).
        assertEquals(text(screen, R.id.red_code), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("RDM" + code, text(screen, R.id.red_code));

        screen.findViewById(R.id.share).performClick();
        Intent chooser = StandIn.nextStarted(d);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the share text is checked, so the message wording can change while the
        // referrer parameter must still carry the user's own code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=app.mirolix.stop&referrer=" + code));

        // The referral list is a separate drawer entry; the friend's single order must show as its
        // only row, with the "order_id- " prefix.
        View list = drawer(d, R.id.details, ref_list.class);
        View entry = row((RecyclerView) list.findViewById(R.id.rv), 0);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals("order_id- " + friendOrder, text(entry, R.id.order_id));
    }

    @Test
    public void faqAnswersExpandAndCollapse() throws Exception {
        View screen = drawer(logIn(StandIn.newUser()), R.id.faq, faq.class);
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv);
        View row = row(rv, 0);
        // The FAQ content is fixed, so the count of 4 and the first question and answer are
        // compared as literals.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("How do I place an order?", text(row, R.id.question));
        assertEquals(View.GONE, row.findViewById(R.id.answer_ll).getVisibility());
        // Each tap on question_ll toggles answer_ll between GONE and VISIBLE, which the next two
        // taps check in turn.
        row.findViewById(R.id.question_ll).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.answer_ll).getVisibility());
        assertEquals("Add products to your cart, open the cart and tap Order.", text(row, R.id.ans));
        row.findViewById(R.id.question_ll).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.answer_ll).getVisibility());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesIt() throws Exception {
        // Opening the FAQ first gives a fragment that must survive the back press, which tells
        // closing the drawer apart from leaving the screen.
        Dashboard d = logIn(StandIn.newUser());
        drawer(d, R.id.faq, faq.class);
        d.findViewById(R.id.menu).performClick();
        slide(d);
        assertTrue(Dashboard.sidemenu.isDrawerOpen(Gravity.START));
        d.onBackPressed();
        slide(d);
        assertFalse(Dashboard.sidemenu.isDrawerOpen(Gravity.START));
        // Back must only close the drawer, leaving the faq fragment in the frame.
        assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof faq);
    }

    /** Lets the drawer slide: it moves as the window is drawn, frame by frame. */
    private static void slide(Dashboard d) {
        // The decor view must already be laid out, since its width and height size the bitmap each
        // frame is drawn into.
        View root = d.getWindow().getDecorView();
        // Twenty 50 ms steps advance the looper by a total of one second, with a draw after each
        // step so the drawer animation moves forward.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void contactUsShowsTheDetails() throws Exception {
        // Like Invite, Contact us reveals parent_ll only once its details are set, so the fields
        // are compared after it turns visible.
        final View screen = drawer(logIn(StandIn.newUser()), R.id.contact, contact_us.class);
        StandIn.waitFor(() -> screen.findViewById(R.id.parent_ll).getVisibility() == View.VISIBLE);
        assertEquals("Stop Grocery Support", text(screen, R.id.name));
        assertEquals("support@stop.example", text(screen, R.id.mail));
        assertEquals("+91 11111 22222", text(screen, R.id.number));
        assertEquals("12 Market Road, Jaipur 302001", text(screen, R.id.address));
    }

    @Test
    public void shoppingCreditsPickAnAmountAndOpenThePopUps() throws Exception {
        Dashboard d = logIn(StandIn.newUser());
        View screen = drawer(d, R.id.shopping, shopping_cred.class);
        TextView tv1 = (TextView) screen.findViewById(R.id.tv1), tv2 = (TextView) screen.findViewById(R.id.tv2);
        // Choosing tv2 copies its text into the amount field and swaps styles: the chosen tab
        // turns white on green_button and the other dark_grey on border_button.
        tv2.performClick();
        assertEquals(tv2.getText().toString(), text(screen, R.id.amount));
        assertEquals(d.getResources().getColor(R.color.white), tv2.getCurrentTextColor());
        assertEquals(d.getResources().getColor(R.color.dark_grey), tv1.getCurrentTextColor());
        // getDrawable returns a new object on each call, so backgrounds are compared through their
        // ConstantState, which is shared by drawables from the same resource.
        assertEquals(d.getResources().getDrawable(R.drawable.green_button).getConstantState(), tv2.getBackground().getConstantState());
        assertEquals(d.getResources().getDrawable(R.drawable.border_button).getConstantState(), tv1.getBackground().getConstantState());

        screen.findViewById(R.id.pay_online).performClick();
        // Both pop-ups and their views are static fields on shopping_cred, so the test reaches
        // them without a handle on the dialog.
        assertTrue(shopping_cred.dialog.isShowing());
        shopping_cred.AlertDialog.close.performClick();
        assertFalse(shopping_cred.dialog.isShowing());

        screen.findViewById(R.id.request).performClick();
        assertTrue(shopping_cred.dialog2.isShowing());
        // Choosing the day tab shows the view_d indicator and hides view_t.
        shopping_cred.AlertDialog2.day_tab.performClick();
        assertEquals(View.VISIBLE, shopping_cred.AlertDialog2.view_d.getVisibility());
        assertEquals(View.GONE, shopping_cred.AlertDialog2.view_t.getVisibility());
    }

    /** Sets the date on the newest date dialog and presses its positive (OK) or negative button. */
    private static void pick(int year, int month, int day, int button) {
        // Always acts on the most recently shown dialog, so the start-date and end-date dialogs
        // must be handled in the order the screen opens them.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January and month 2 is March, as the
        // holiday assertions expect.
        dialog.updateDate(year, month, day);
        dialog.getButton(button).performClick();
        // Idling the main looper lets the button's handler run, opening the next dialog or adding
        // the row before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void holidaysListThePickedRanges() throws Exception {
        View screen = drawer(logIn(StandIn.newUser()), R.id.holidays, holiday.class);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.parent_ll);
        // Each add tap opens a start-date dialog, and confirming it opens the end-date dialog; the
        // pick calls answer them in that order.
        screen.findViewById(R.id.add).performClick();
        pick(2026, 0, 10, DialogInterface.BUTTON_POSITIVE);
        pick(2026, 0, 15, DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.add).performClick();
        pick(2026, 2, 1, DialogInterface.BUTTON_POSITIVE);
        pick(2026, 2, 3, DialogInterface.BUTTON_POSITIVE);

        assertEquals(4, rows.getChildCount()); // a text row and a divider per range
        // Text rows sit at even indices; a range in one year formats as two-digit day and month
        // name for each end, then a comma and the year, e.g. 1 to 3 March 2026 gives "01 March -
        // 03 March,2026".
        assertEquals("10 January - 15 January,2026", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("01 March - 03 March,2026", ((TextView) rows.getChildAt(2)).getText().toString());
    }

    @Test
    public void cancellingTheEndDateAddsNoHoliday() throws Exception {
        View screen = drawer(logIn(StandIn.newUser()), R.id.holidays, holiday.class);
        screen.findViewById(R.id.add).performClick();
        pick(2026, 0, 10, DialogInterface.BUTTON_POSITIVE);
        // The start date is accepted but the end date is declined, so no text row or divider may
        // be added.
        pick(2026, 0, 15, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.parent_ll)).getChildCount());
    }
}
