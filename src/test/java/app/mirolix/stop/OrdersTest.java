/*
 * Robolectric tests for the My Orders screen and the small helpers that DrawerTest also uses. Each
 * test seeds a fresh user's orders through StandIn.get with order, then logs in and drives
 * Dashboard, the order adapter's static dialogs, Cart and Feedback, comparing what they show or
 * send with what the backend reports through lastOrder. The drawer helper opens a drawer entry and
 * waits for its fragment, which is why screen views are always fetched through it. Several views
 * and values read here are static fields, so a test reads them only after the action that sets
 * them.
 */
package app.mirolix.stop;

import static app.mirolix.stop.StandIn.rebind;
import static app.mirolix.stop.StandIn.row;
import static app.mirolix.stop.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.mirolix.stop.Activity.Cart;
import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Feedback;
import app.mirolix.stop.Activity.Order_placed;
import app.mirolix.stop.Activity.Product_list;
import app.mirolix.stop.Adapter.order_list_adapter;
import app.mirolix.stop.Adapter.rsn_adapter;
import app.mirolix.stop.Fragments.orders;

/** My Orders, an order's items, cancel with a reason, reorder into the cart, feedback. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** Puts products (id, qty pairs) into the user's cart and places a COD order through the stand-in; returns its id. */
    static String order(String[] user, String... pidQty) throws Exception {
        // Walks the varargs two at a time, e.g. ("101", "2", "102", "1") makes two add_cart calls;
        // an odd count throws ArrayIndexOutOfBoundsException on pidQty[i + 1].
        for (int i = 0; i < pidQty.length; i += 2) {
            StandIn.get("add_cart?user_id=" + user[2] + "&society_id=1&category_id=11&product_id=" + pidQty[i] + "&qty=" + pidQty[i + 1]);
        }
        // The order is placed with zero discount and zero final amount, and the id is taken from
        // the order_detail object of the reply.
        return StandIn.get("place_order?user_id=" + user[2] + "&society_id=1&coupon_code=&coupon_id=0&discount=0"
                + "&final_amount=0&payment_method=cod").getJSONObject("order_detail").getString("order_id");
    }

    /** The backend's newest order of the user, as get_myorders reports it. */
    static JSONObject lastOrder(String[] user) throws Exception {
        // Takes the first element of order_history as the newest order; a user with no orders
        // makes getJSONObject(0) throw JSONException.
        return StandIn.get("get_myorders?user_id=" + user[2] + "&society_id=1").getJSONArray("order_history")
                .getJSONObject(0).getJSONObject("order_detail");
    }

    /** Opens a drawer item and returns the fragment's view once the fragment of that class is in the frame. */
    static View drawer(final Dashboard d, int item, final Class<? extends Fragment> type) throws Exception {
        d.findViewById(item).performClick();
        // Waits for a fragment of the given class rather than any fragment, so a screen still
        // showing from an earlier drawer entry is not returned by mistake.
        StandIn.waitFor(() -> type.isInstance(d.getSupportFragmentManager().findFragmentById(R.id.frame)));
        // The view returned is that of the fragment found by the wait, so callers can look up its
        // widgets right away.
        return d.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    private static View myOrders(Dashboard d) throws Exception {
        return drawer(d, R.id.account, orders.class);
    }

    @Test
    public void myOrdersListsTheOrderAndItsItems() throws Exception {
        String[] u = StandIn.newUser();
        String id = order(u, "101", "2", "102", "1");
        Dashboard d = StandIn.logIn(u[0], u[1]);

        // With a single order, row 0 is that order; it shows as Pending, and only a pending order
        // shows the Cancel button.
        View row = row((RecyclerView) myOrders(d).findViewById(R.id.rv), 0);
        assertEquals("Order Id- " + id, text(row, R.id.o_id));
        assertEquals("Pending", text(row, R.id.status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cancel).getVisibility());

        row.findViewById(R.id.ll).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof order_list_adapter.AlertDialog);
        // The items dialog holds its list in a static field, read only after the row tap has shown
        // the dialog.
        RecyclerView items = order_list_adapter.AlertDialog.rv;
        View first = row(items, 0);
        // Two products were ordered, so the dialog lists two items, the first with the quantity of
        // 2 given to order.
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Apple", text(first, R.id.p_name));
        assertEquals("Quantity: 2", text(first, R.id.qty));
    }

    @Test
    public void aUserWithoutOrdersSeesTheEmptyView() throws Exception {
        String[] u = StandIn.newUser();
        final View screen = myOrders(StandIn.logIn(u[0], u[1]));
        // No order is placed first, so the list loads empty and the screen must reveal the empty_
        // view.
        StandIn.waitFor(() -> screen.findViewById(R.id.empty_).getVisibility() == View.VISIBLE);
    }

    /** Taps the row's Cancel, checks the second reason in the reason dialog and submits it. */
    private static void cancelWithSecondReason(View row) throws Exception {
        row.findViewById(R.id.cancel).performClick();
        // Polls until the reason dialog is both created and showing, since its static rv and btn
        // are filled in only then.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof order_list_adapter.AlertDialogrsn
                && ShadowDialog.getLatestDialog().isShowing());
        ((CheckBox) row(order_list_adapter.AlertDialogrsn.rv, 1).findViewById(R.id.tv)).setChecked(true);
        // Submitting sends the checked reason; callers then check either the updated row or the
        // refusal message.
        order_list_adapter.AlertDialogrsn.btn.performClick();
    }

    @Test
    public void cancelAPendingOrderWithAReason() throws Exception {
        String[] u = StandIn.newUser();
        order(u, "102", "1");
        Dashboard d = StandIn.logIn(u[0], u[1]);
        final View row = row((RecyclerView) myOrders(d).findViewById(R.id.rv), 0);

        cancelWithSecondReason(row);
        // After a successful cancel the row itself switches to "Cancel" and hides its Cancel
        // button, with no reload of the list.
        StandIn.waitFor(() -> "Cancel".equals(text(row, R.id.status)));
        assertEquals(View.GONE, row.findViewById(R.id.cancel).getVisibility());
        assertEquals("Cancel", lastOrder(u).getString("order_status_name"));
    }

    @Test
    public void cancelRefusedByTheBackendShowsItsMessageAndKeepsTheRow() throws Exception {
        String[] u = StandIn.newUser();
        String id = order(u, "102", "1");
        final Dashboard d = StandIn.logIn(u[0], u[1]);
        final View row = row((RecyclerView) myOrders(d).findViewById(R.id.rv), 0);
        // The order is cancelled on the backend after the list has loaded, so the row still shows
        // Pending while the cancel from the screen is refused.
        StandIn.get("order_cancel?order_id=" + id + "&user_id=" + u[2] + "&c_reason_id=1");

        cancelWithSecondReason(row);
        StandIn.waitForSnack(d, "Only a pending order can be cancelled");
        assertEquals("Pending", text(row, R.id.status));
        // A refused cancel must leave the row untouched: status still Pending and Cancel still
        // offered.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void recycledOrderRowsAndReasonBoxesShowTheirOwnState() throws Exception {
        String[] u = StandIn.newUser();
        // The cancelled order is placed first and the pending one second, so the newest-first list
        // shows the pending order at row 0 and the cancelled one at row 1.
        String cancelled = order(u, "102", "1");
        StandIn.get("order_cancel?order_id=" + cancelled + "&user_id=" + u[2] + "&c_reason_id=1");
        order(u, "101", "1");
        Dashboard d = StandIn.logIn(u[0], u[1]);
        RecyclerView rv = myOrders(d).findViewById(R.id.rv);
        View pending = row(rv, 0);
        View cancel = row(rv, 1);
        assertEquals("Cancel", text(cancel, R.id.status));
        rebind(rv, 0, 1); // scrolling binds the pending order's row view to the cancelled order
        // The pending order's row view, now bound to the cancelled order, must hide Cancel instead
        // of keeping it visible.
        assertEquals(View.GONE, pending.findViewById(R.id.cancel).getVisibility());
        rebind(rv, 1, 0); // and the cancelled order's row view to the pending one
        // Bound back to the pending order, the cancelled order's row view must drop its status
        // colour and show green.
        assertEquals(d.getResources().getColor(R.color.green), ((TextView) cancel.findViewById(R.id.status)).getCurrentTextColor());
        // Restores row 0 to its own order so the Cancel tap below acts on the pending order.
        rebind(rv, 0, 0);

        pending.findViewById(R.id.cancel).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof order_list_adapter.AlertDialogrsn
                && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView reasons = order_list_adapter.AlertDialogrsn.rv;
        CheckBox box = row(reasons, 0).findViewById(R.id.tv);
        box.setChecked(true);
        rebind(reasons, 0, 2); // the checked box is reused for the third reason
        // The reused box must clear the tick it had for the first reason; checking it again
        // selects the third reason, which the adapter stores as c_reason_id "3".
        assertFalse(box.isChecked());
        box.setChecked(true);
        assertEquals("3", rsn_adapter.c_reason_id);
    }

    /** Binds the view holder shown at position {@code from} to position {@code to}, as scrolling reuses it. */
    @SuppressWarnings("unchecked")
    @Test
    public void reorderFillsTheCartAndItCanBeOrderedAgain() throws Exception {
        // badge2 is a static field and outlives a single test, so it is cleared before Cart and
        // Dashboard update their badges here.
        Product_list.badge2 = null;
        String[] u = StandIn.newUser();
        order(u, "101", "2");
        Dashboard d = StandIn.logIn(u[0], u[1]);
        // Reorder copies the order's lines into the cart and opens Cart with "_from" set to
        // "order".
        row((RecyclerView) myOrders(d).findViewById(R.id.rv), 0).findViewById(R.id.reorder).performClick();

        Intent next = StandIn.nextStarted(d);
        assertEquals(Cart.class.getName(), next.getComponent().getClassName());
        assertEquals("order", next.getStringExtra("_from"));
        JSONObject line = StandIn.get("get_mycart?user_id=" + u[2] + "&society_id=1").getJSONArray("cart_lists").getJSONObject(0);
        assertEquals("101", line.getString("product_id"));
        assertEquals("2", line.getString("qty"));

        Cart cart = Robolectric.buildActivity(Cart.class, next).setup().get();
        // Binding the first row makes sure the cart list is filled before Order is tapped.
        row((RecyclerView) cart.findViewById(R.id._list), 0);
        cart.findViewById(R.id.order).performClick();
        assertEquals(Order_placed.class.getName(), StandIn.nextStarted(cart).getComponent().getClassName());
        // Placing the order empties the cart, so the Dashboard badge falls to "0", and
        // Cart.order_id must match the backend's newest order.
        assertEquals("0", Dashboard.badge.getText().toString());
        assertEquals("Pending", lastOrder(u).getString("order_status_name"));
        assertEquals(Cart.order_id, lastOrder(u).getString("order_id"));
    }

    @Test
    public void feedbackStoresStarsAndComment() throws Exception {
        String[] u = StandIn.newUser();
        String id = order(u, "102", "1");
        Dashboard d = StandIn.logIn(u[0], u[1]);
        row((RecyclerView) myOrders(d).findViewById(R.id.rv), 0).findViewById(R.id.feedback).performClick();

        Intent next = StandIn.nextStarted(d);
        // The Feedback screen is started with the order id as the "o_id" extra, which it sends
        // back when submitting.
        assertEquals(id, next.getStringExtra("o_id"));
        final Feedback f = Robolectric.buildActivity(Feedback.class, next).setup().get();
        ((RatingBar) f.findViewById(R.id.simpleRatingBar)).setRating(4f);
        // Four stars map to the label "GOOD"; the backend stores the rating as the float text
        // "4.0".
        assertEquals("GOOD", text(f.getWindow().getDecorView(), R.id.rating));
        ((EditText) f.findViewById(R.id.feedback)).setText("Fresh and quick");
        f.findViewById(R.id.submit).performClick();

        StandIn.waitForSnack(f, "Thank you for your feedback");
        assertEquals("4.0", lastOrder(u).getString("star_count"));
        assertEquals("Fresh and quick", lastOrder(u).getString("feedback_comment"));
    }

    @Test
    public void feedbackWithoutStarsOrCommentIsRefused() throws Exception {
        String[] u = StandIn.newUser();
        Dashboard d = StandIn.logIn(u[0], u[1]);
        Feedback f = Robolectric.buildActivity(Feedback.class,
                new Intent(d, Feedback.class).putExtra("o_id", order(u, "102", "1"))).setup().get();
        ((EditText) f.findViewById(R.id.feedback)).setText("No stars");
        // Submitting checks the rating first: a comment without stars gets "Please rate us." and
        // nothing is sent.
        f.findViewById(R.id.submit).performClick();
        StandIn.waitForSnack(f, "Please rate us.");

        ((EditText) f.findViewById(R.id.feedback)).setText("");
        ((RatingBar) f.findViewById(R.id.simpleRatingBar)).setRating(3f);
        f.findViewById(R.id.submit).performClick();
        // With stars but an empty comment the second check refuses, so star_count stays empty on
        // the backend.
        StandIn.waitForSnack(f, "Please enter feedback.");
        assertEquals("", lastOrder(u).getString("star_count"));
    }
}
