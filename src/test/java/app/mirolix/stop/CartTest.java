/*
 * Robolectric tests of the cart screen. Each test fills a fresh StandIn user's cart on the
 * backend, logs in and opens Cart from Dashboard's basket. They check the rows and totals, the
 * quantity steppers and their effect on the backend cart, the coupon, address and payment mode
 * dialogs, and ordering, which ends on Order_placed or, for online payment, on check_act. Cart's
 * dialogs and their views are static fields (dialog, dialog2, dialogMode and the AlertDialog
 * classes), and the tests drive them directly. The userId field set in openCart ties backendCart
 * and the order lookups to the current test's user.
 */
package app.mirolix.stop;

import static app.mirolix.stop.StandIn.rebind;
import static app.mirolix.stop.StandIn.row;
import static app.mirolix.stop.StandIn.waitForSnack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import app.mirolix.stop.Activity.Cart;
import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Order_placed;
import app.mirolix.stop.Activity.check_act;

/** The cart opened from Dashboard's basket, its coupons, address, payment mode and ordering. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Set in openCart so that backendCart and the order queries read the same user's data.
     */
    private String userId;

    /** A fresh user with {@code qty} Apples (99.00 each) in the cart, logged in, with the Cart opened from the basket. */
    private Cart openCart(int qty) throws Exception {
        // newUser's array is used as {mobile, password, user id}.
        String[] u = StandIn.newUser();
        return openCart(u, qty);
    }

    private Cart openCart(String[] u, int qty) throws Exception {
        userId = u[2];
        // A qty of 0 leaves the cart empty; otherwise product 101 (Apple, 99.00) is put in society
        // 1's cart before login, so Cart finds it when it opens.
        if (qty > 0) {
            StandIn.get("add_cart?user_id=" + userId + "&society_id=1&category_id=1&product_id=101&qty=" + qty);
        }
        Dashboard dashboard = StandIn.logIn(u[0], u[1]);
        dashboard.findViewById(R.id.basket).performClick();
        Intent intent = StandIn.nextStarted(dashboard);
        // The basket tap must mark its intent with _from "dashboard".
        assertEquals("dashboard", intent.getStringExtra("_from"));
        final Cart cart = Robolectric.buildActivity(Cart.class, intent).setup().get();
        // The tests treat the shimmer placeholder turning GONE as the end of the cart load, after
        // which rows and totals can be read.
        StandIn.waitFor(() -> cart.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        return cart;
    }

    private JSONObject backendCart() throws Exception {
        return StandIn.get("get_mycart?user_id=" + userId + "&society_id=1");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads one view's text from the first cart line.
     */
    private static String rowText(Cart cart, int id) throws Exception {
        return ((TextView) row((RecyclerView) cart.findViewById(R.id._list), 0).findViewById(id)).getText().toString();
    }

    private static void waitForText(final Activity a, final int id, final String expected) throws Exception {
        // Polls, because the totals change only after the background calls return.
        StandIn.waitFor(() -> expected.equals(text(a, id)));
    }

    /** Opens the coupon dialog from the apply row and waits for its list. */
    private static void openCoupons(Cart cart) throws Exception {
        cart.findViewById(R.id.apply).performClick();
        // Waits for Cart's static coupon dialog to show.
        StandIn.waitFor(() -> Cart.dialog2.isShowing());
    }

    private static void pickMode(Cart cart, int radio) {
        cart.findViewById(R.id.mode).performClick();
        // The mode dialog must show straight after the tap, with no wait; tapping a radio in it
        // then sets the mode.
        assertTrue(Cart.dialogMode.isShowing());
        Cart.dialogMode.findViewById(radio).performClick();
    }

    @Test
    public void cartShowsItsLinesAndTotals() throws Exception {
        Cart cart = openCart(2);
        assertEquals("Apple", rowText(cart, R.id.p_name));
        assertEquals("2", rowText(cart, R.id.qty));
        // The line total is 2 × 99.00 = 198.00, shown with two decimals, while the cart's summary
        // amounts show 198.0 with one.
        assertEquals("₹ 198.00", rowText(cart, R.id.total));
        assertEquals("₹ 198.0", text(cart, R.id.tot_amt));
        assertEquals("₹ 198.0", text(cart, R.id.fin_amt));
        // The badge counts lines, not units: two Apples make one line.
        assertEquals("1", Dashboard.badge.getText().toString());
        assertEquals(View.GONE, cart.findViewById(R.id.empty_cart).getVisibility());
    }

    @Test
    public void anEmptyCartShowsTheEmptyView() throws Exception {
        Cart cart = openCart(0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart).getVisibility());
        // With no lines the empty view shows and the total row is INVISIBLE, so it keeps its
        // space.
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.total).getVisibility());
    }

    @Test
    public void plusAndMinusChangeTheQuantityAndMinusAtOneRemovesTheLine() throws Exception {
        final Cart cart = openCart(1);
        row((RecyclerView) cart.findViewById(R.id._list), 0).findViewById(R.id.plus).performClick();
        StandIn.waitFor(() -> "2".equals(rowText(cart, R.id.qty)));
        // A plus tap also changes the quantity in the backend cart.
        assertEquals("2", backendCart().getJSONArray("cart_lists").getJSONObject(0).getString("qty"));
        assertEquals("₹ 198.00", rowText(cart, R.id.total));
        // From 1 to 2, the line and final amounts both become 2 × 99.00.
        assertEquals("₹ 198.0", text(cart, R.id.fin_amt));

        row((RecyclerView) cart.findViewById(R.id._list), 0).findViewById(R.id.minus).performClick();
        StandIn.waitFor(() -> "1".equals(rowText(cart, R.id.qty)));
        row((RecyclerView) cart.findViewById(R.id._list), 0).findViewById(R.id.minus).performClick();
        // A minus at quantity one removes the line; the backend then answers with status
        // "unsuccess" for the empty cart, the total falls to 0.0 and the badge to 0.
        StandIn.waitFor(() -> ((RecyclerView) cart.findViewById(R.id._list)).getAdapter().getItemCount() == 0);
        assertEquals("unsuccess", backendCart().getString("status"));
        assertEquals("₹ 0.0", text(cart, R.id.tot_amt));
        assertEquals("0", Dashboard.badge.getText().toString());
    }

    @Test
    public void recycledRowsShowTheirOwnDiscountAndARefusedQuantityShowsItsMessage() throws Exception {
        String[] u = StandIn.newUser();
        // Banana (102) goes in with 999 units before openCart adds one Apple, and the list shows
        // Banana at row 0 and Apple at row 1.
        StandIn.get("add_cart?user_id=" + u[2] + "&society_id=1&category_id=1&product_id=102&qty=999");
        Cart cart = openCart(u, 1);
        RecyclerView list = cart.findViewById(R.id._list);
        View banana = row(list, 0);
        View apple = row(list, 1);
        rebind(list, 1, 0); // scrolling binds Apple's (discounted) row view to Banana's line
        // Apple's row view now showing Banana's undiscounted line must drop the strike-through on
        // the price.
        assertEquals(0, ((TextView) apple.findViewById(R.id.p_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        rebind(list, 0, 1); // and Banana's row view to Apple's line
        // Banana's row view now showing Apple's discounted line must show the discounted price.
        assertEquals(View.VISIBLE, banana.findViewById(R.id.disc_price).getVisibility());
        // Each view is put back on its own line before the tap.
        rebind(list, 0, 0);

        banana.findViewById(R.id.plus).performClick();
        waitForSnack(cart, "Invalid quantity");
        // The backend refuses to raise Banana above 999, and the row keeps showing 999.
        assertEquals("999", ((TextView) banana.findViewById(R.id.qty)).getText().toString());
    }

    /** Binds the view holder shown at position {@code from} to position {@code to}, as scrolling reuses it. */
    @SuppressWarnings("unchecked")
    @Test
    public void tappingAListedCouponAppliesIt() throws Exception {
        Cart cart = openCart(2);
        openCoupons(cart);
        // Cart.AlertDialog2.rv is the coupon list, with SAVE10 first and FLAT50 second.
        View save10 = row(Cart.AlertDialog2.rv, 0);
        assertEquals("SAVE10", ((TextView) save10.findViewById(R.id.ccode)).getText().toString());
        assertEquals("FLAT50", ((TextView) row(Cart.AlertDialog2.rv, 1).findViewById(R.id.ccode)).getText().toString());
        // A listed coupon's apply button only copies its code into the promo field; submit is what
        // applies it.
        save10.findViewById(R.id.apply).performClick();
        assertEquals("SAVE10", Cart.AlertDialog2.promo.getText().toString());
        Cart.AlertDialog2.submit.performClick();

        // SAVE10 takes 10%: 198.00 × 0.10 = 19.80 off, leaving 178.20. Once a coupon is applied,
        // the summary shows two decimals.
        waitForText(cart, R.id.fin_amt, "₹ 178.20");
        assertEquals("₹ 198.00", text(cart, R.id.tot_amt));
        assertEquals("-₹ 19.80", text(cart, R.id.disc));
        assertEquals("SAVE10 -Applied Successfully", text(cart, R.id.cpn_txt));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.code_disc).getVisibility());
        assertTrue(!Cart.dialog2.isShowing());
    }

    @Test
    public void anUnknownTypedCodeGetsTheBackendsMessage() throws Exception {
        Cart cart = openCart(2);
        openCoupons(cart);
        Cart.AlertDialog2.promo.setText("NOPE");
        Cart.AlertDialog2.submit.performClick();
        // An unknown code gets the backend's message, and the total and the hidden code_disc row
        // stay as they were.
        waitForSnack(cart, "Invalid coupon code");
        assertEquals("₹ 198.0", text(cart, R.id.fin_amt));
        assertEquals(View.GONE, cart.findViewById(R.id.code_disc).getVisibility());
    }

    @Test
    public void anAddressAddedInTheCartLetsTheOrderGo() throws Exception {
        // A user who never gave an address: sign up, OTP, society, and nothing more.
        String mobile = String.valueOf(8000000000L + new Random().nextInt(999999999));
        // This class has no @Before, so this test starts StandIn itself before its first
        // StandIn.get; its mobile numbers start at 8000000000, outside newMobile's range.
        StandIn.start();
        JSONObject signUp = StandIn.get("SignUp?email=a" + mobile + "@example.com&mobile=" + mobile + "&name=NoAddr&ref_code=&city_id=1");
        JSONObject checked = StandIn.get("check_opt?otp=" + signUp.getString("otp") + "&mobile=" + mobile);
        String id = checked.getString("user_id");
        // The society is set but no address ever is.
        StandIn.get("update_society?society_id=1&user_id=" + id);
        // The regex keeps the digits after "password is" in the OTP reply's msg.
        String password = checked.getString("msg").replaceAll(".*password is (\\d+).*", "$1");
        Cart cart = openCart(new String[]{mobile, password, id}, 2);
        // With no address on file, the change button reads ADD.
        assertEquals("ADD", text(cart, R.id.changtv));

        cart.findViewById(R.id.order).performClick();
        waitForSnack(cart, "Please add your address before order.");
        assertEquals(null, shadowOf(cart).getNextStartedActivity());

        cart.findViewById(R.id.change).performClick();
        assertTrue(Cart.dialog.isShowing());
        // Submitting the address dialog empty is refused, and the dialog stays open.
        Cart.AlertDialog.submit.performClick();
        waitForSnack(cart, "Please enter Address.");
        assertTrue(Cart.dialog.isShowing());

        Cart.AlertDialog.addr.setText("12 Lake View");
        Cart.AlertDialog.submit.performClick();
        // A saved address shows on the cart, turns the button into CHANGE and closes the dialog.
        waitForText(cart, R.id.address, "12 Lake View");
        assertEquals("CHANGE", text(cart, R.id.changtv));
        assertTrue(!Cart.dialog.isShowing());

        cart.findViewById(R.id.order).performClick();
        assertEquals(Order_placed.class.getName(), StandIn.nextStarted(cart).getComponent().getClassName());
        // The placed order empties the backend cart.
        assertEquals("unsuccess", backendCart().getString("status"));
    }

    @Test
    public void thePaymentModeDialogSetsTheMode() throws Exception {
        Cart cart = openCart(2);
        // COD is the default mode.
        assertEquals("COD", text(cart, R.id.sel_mode));
        pickMode(cart, R.id.online);
        assertEquals("Online Payment", text(cart, R.id.sel_mode));
        // The mode dialog stays open after a choice, so its cod and close views can be tapped one
        // after the other.
        Cart.AlertDialogmode.cod.performClick();
        assertEquals("COD", text(cart, R.id.sel_mode));
        Cart.AlertDialogmode.close.performClick();
        assertTrue(!Cart.dialogMode.isShowing());
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderShowsItsSummaryAndGoesHome() throws Exception {
        Cart cart = openCart(2);
        cart.findViewById(R.id.order).performClick();
        Intent next = StandIn.nextStarted(cart);
        assertEquals(Order_placed.class.getName(), next.getComponent().getClassName());
        assertEquals("unsuccess", backendCart().getString("status"));
        assertEquals("0", Dashboard.badge.getText().toString());

        Order_placed placed = Robolectric.buildActivity(Order_placed.class, next).setup().get();
        // The summary starts with the order id that Cart keeps in its static order_id.
        assertTrue(text(placed, R.id.detail).startsWith("Order Id " + Cart.order_id + " | "));
        // Order_placed writes amounts with no space after ₹, unlike Cart.
        assertEquals("₹198.00", text(placed, R.id.totAmt));
        // "2, Main Road" is the address that newUser's user has.
        assertEquals("2, Main Road", text(placed, R.id.address));
        // With no coupon, the discount row is hidden.
        assertEquals(View.GONE, placed.findViewById(R.id.discount).getVisibility());
        JSONObject orders = StandIn.get("get_myorders?user_id=" + userId + "&society_id=1");
        // The backend's order history lists the same order id.
        assertTrue(orders.toString().contains("\"order_id\":\"" + Cart.order_id + "\""));

        placed.findViewById(R.id.home_btn).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(placed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnpaidOnlinePaymentShowsTheFailureAndGoesHome() throws Exception {
        Cart cart = openCart(2);
        pickMode(cart, R.id.online);
        cart.findViewById(R.id.order).performClick();
        Intent next = StandIn.nextStarted(cart);
        // Online payment goes to check_act; with the gateway unavailable, the intent carries
        // "Payment failed".
        assertEquals(check_act.class.getName(), next.getComponent().getClassName());
        assertEquals("Payment failed", next.getStringExtra("msg"));

        check_act check = Robolectric.buildActivity(check_act.class, next).setup().get();
        assertEquals("TXN_FAILURE", text(check, R.id.status));
        assertEquals("Payment gateway not available", text(check, R.id.msg));
        waitForSnack(check, "Payment failed");
        // A failed payment leaves the cart as it was.
        assertEquals("2", backendCart().getJSONArray("cart_lists").getJSONObject(0).getString("qty"));

        check.findViewById(R.id.home).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTypedCouponGoesIntoTheOrderAndItsSummary() throws Exception {
        Cart cart = openCart(2);
        openCoupons(cart);
        // The lower-case "save10" gives the same 178.20 as SAVE10.
        Cart.AlertDialog2.promo.setText("save10");
        Cart.AlertDialog2.submit.performClick();
        waitForText(cart, R.id.fin_amt, "₹ 178.20");

        cart.findViewById(R.id.order).performClick();
        Order_placed placed = Robolectric.buildActivity(Order_placed.class, StandIn.nextStarted(cart)).setup().get();
        assertEquals("₹198.00", text(placed, R.id.totAmt));
        // The order keeps the coupon: 198.00 less 19.80 is 178.20.
        assertEquals("₹19.80", text(placed, R.id.disc));
        assertEquals("₹178.20", text(placed, R.id.gtot_Amt));
    }

    @Test
    public void changingAQuantityDropsTheAppliedCoupon() throws Exception {
        final Cart cart = openCart(2);
        openCoupons(cart);
        Cart.AlertDialog2.promo.setText("SAVE10");
        Cart.AlertDialog2.submit.performClick();
        waitForText(cart, R.id.fin_amt, "₹ 178.20");

        // A quantity change drops the coupon: 3 × 99.00 = 297.0 with no discount, and the apply
        // row can be tapped again.
        row((RecyclerView) cart.findViewById(R.id._list), 0).findViewById(R.id.plus).performClick();
        waitForText(cart, R.id.fin_amt, "₹ 297.0");
        assertEquals("Apply Coupon", text(cart, R.id.cpn_txt));
        assertEquals(View.GONE, cart.findViewById(R.id.code_disc).getVisibility());
        assertTrue(cart.findViewById(R.id.apply).isClickable());

        // the order then goes without the dropped coupon, and its summary shows no discount
        cart.findViewById(R.id.order).performClick();
        Order_placed placed = Robolectric.buildActivity(Order_placed.class, StandIn.nextStarted(cart)).setup().get();
        assertEquals(View.GONE, placed.findViewById(R.id.discount).getVisibility());
        assertEquals("₹297.00", text(placed, R.id.totAmt));
        JSONObject order = StandIn.get("get_myorders?user_id=" + userId + "&society_id=1")
                .getJSONArray("order_history").getJSONObject(0).getJSONObject("order_detail");
        // The backend order has an empty coupon_code and the full 297.00.
        assertEquals("", order.getString("coupon_code"));
        assertEquals("297.00", order.getString("final_amount"));
    }
}
