/*
 * Robolectric tests of browsing and adding to the cart: Dashboard's home with banners, category
 * rows and subcategory tiles, Product_list with its tabs, search, product_detail and the quantity
 * steppers. Each test logs in a fresh StandIn user through home(), which also records userId for
 * qtyInCart's backend cart lookups. Other screens are reached by tapping, then building the
 * activity from the intent just started. Lists are measured and laid out by lay so their view
 * holders exist, and rebind reuses a row view for another line, as scrolling does, to check that
 * rows don't keep another line's discount, quantity or tiles. The banner sliders run on
 * java.util.Timer threads, which timerThreads collects to check that they stop.
 */
package app.mirolix.stop;

import static app.mirolix.stop.StandIn.rebind;
import static app.mirolix.stop.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Product_list;
import app.mirolix.stop.Activity.product_detail;
import app.mirolix.stop.Activity.search;
import app.mirolix.stop.classes.DB;

/** Home, banners, product lists, search, product detail and adding to the cart. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Set by home() so that qtyInCart reads this test's user's cart.
     */
    private String userId;

    @Test
    public void homeShowsBannersCategoriesTilesAndReloads() throws Exception {
        Dashboard dash = home();
        RecyclerView rows = dash.findViewById(R.id.vertical_list);
        // The home has three banners in the pager and one image in imgrv.
        assertEquals(3, ((ViewPager) dash.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(1, ((RecyclerView) dash.findViewById(R.id.imgrv)).getAdapter().getItemCount());
        // Laid out so that the rows' view holders exist.
        lay(rows);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fruits & Vegetables", text(row, R.id.heading));
        LinearLayout tiles = row.findViewById(R.id.container);
        assertEquals(2, tiles.getChildCount());
        // Each tile carries its subcategory id as its tag; category 1's second tile is "12".
        assertEquals("12", tiles.getChildAt(1).getTag());
        rebind(rows, 0, 1); // scrolling binds the row view to another category
        // After the rebind to category 2 the container still holds two tiles, not four, so the old
        // tiles were cleared; the second tile is now "22".
        assertEquals(2, tiles.getChildCount());
        assertEquals("22", tiles.getChildAt(1).getTag());
        DB db = new DB(dash);
        // After the home load the category table holds 3 rows and the subcategory table 6.
        assertEquals(3, db.getCount(DB.Table.Name.category, null));
        assertEquals(6, db.getCount(DB.Table.Name.subcategory, null));

        db.delete(DB.Table.Name.category, null, null);
        // The timer threads alive before the reload, counted so that a leftover slider from the
        // replaced home would show up.
        int sliders = timerThreads().size();
        dash.findViewById(R.id.home_ll).performClick();
        StandIn.waitFor(() -> {
            RecyclerView now = dash.findViewById(R.id.vertical_list);
            return now != rows && now.getAdapter() != null;
        });
        // the replaced home's banner timer stops; only the new home's one runs
        StandIn.waitFor(() -> timerThreads().size() <= sliders);
        // After the home tap, the emptied category table is filled again, and subcategory is back
        // to 6.
        assertEquals(3, db.getCount(DB.Table.Name.category, null));
        assertEquals(6, db.getCount(DB.Table.Name.subcategory, null));
    }

    @Test
    public void aBannerWithAKeywordOpensSearchWithIt() throws Exception {
        search s = searchFromBanner(home());
        // The banner's keyword is put in the search box and its four results are listed, Apple
        // first and Apple Juice fourth.
        assertEquals("apple", ((TextView) s.findViewById(R.id.searchview)).getText().toString());
        assertEquals("Apple", text(row(s, R.id.rv, 0), R.id.p_name));
        assertEquals("Apple Juice", text(row(s, R.id.rv, 3), R.id.p_name));
    }

    @Test
    public void aSubcategoryTileOpensItsProductList() throws Exception {
        Product_list list = productList(home(), "11");
        // Subcategory 11 opens a list with two tabs, Fresh Fruits first, whose page has Banana at
        // row 1.
        assertEquals(2, ((ViewPager) list.findViewById(R.id.pager)).getAdapter().getCount());
        LinearLayout tabs = list.findViewById(R.id.ll);
        assertEquals("Fresh Fruits", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Banana", text(row(list, R.id.pro_list, 1), R.id.p_name));

        // Tapping the second tab loads its three products, with Tomato first.
        tabs.getChildAt(1).performClick();
        StandIn.waitFor(() -> "Tomato".equals(text(row(list, R.id.pro_list, 0), R.id.p_name)));
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.pro_list)).getAdapter().getItemCount());
    }

    @Test
    public void searchByTypedTextAndNoMatchShowsTheEmptyView() throws Exception {
        Dashboard dash = home();
        dash.findViewById(R.id.search).performClick();
        search s = Robolectric.buildActivity(search.class, StandIn.nextStarted(dash)).setup().get();
        TextView box = s.findViewById(R.id.searchview);
        box.setText("banana");
        // Both the keyboard's search action and the search button start a search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(s, R.id.rv, 1);
        assertEquals("Banana", text(row(s, R.id.rv, 0), R.id.p_name));

        box.setText("mango");
        s.findViewById(R.id.search).performClick();
        // "mango" has no results: the list empties and the empty view shows.
        StandIn.waitFor(() -> s.findViewById(R.id.empty_).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) s.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void recycledListAndSearchRowsShowTheirOwnDiscountAndQuantity() throws Exception {
        Product_list list = productList(home(), "11");
        // The same recycling check runs on Product_list rows and then on search rows.
        recycleDiscountedRow(list.findViewById(R.id.pro_list));
        list.findViewById(R.id.search).performClick();
        search s = Robolectric.buildActivity(search.class, StandIn.nextStarted(list)).setup().get();
        TextView box = s.findViewById(R.id.searchview);
        box.setText("apple");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(s, R.id.rv, 4);
        recycleDiscountedRow(s.findViewById(R.id.rv));
    }

    /** Row 0 has a discount and row 1 none: raises row 0's quantity, then binds its view to row 1 and back. */
    private static void recycleDiscountedRow(RecyclerView rv) throws Exception {
        View row = StandIn.row(rv, 0);
        // Raises row 0 to 2, so a reused view that kept this quantity would show 2 instead of row
        // 1's own 1.
        row.findViewById(R.id.plus).performClick();
        rebind(rv, 0, 1);
        // Row 1 has no discount, so its price has no strike-through and the discounted price is
        // hidden.
        assertEquals(0, ((TextView) row.findViewById(R.id.p_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.INVISIBLE, row.findViewById(R.id._disc_p_price).getVisibility());
        assertEquals("1", text(row, R.id.qty));
        rebind(rv, 0, 0);
        // Back on row 0, the discounted price shows again.
        assertEquals(View.VISIBLE, row.findViewById(R.id._disc_p_price).getVisibility());
    }

    /** Binds the view holder shown at position {@code from} to position {@code to}, as scrolling reuses it. */
    @SuppressWarnings("unchecked")
    @Test
    public void productDetailShowsTheProduct() throws Exception {
        Product_list list = productList(home(), "11");
        row(list, R.id.pro_list, 0).findViewById(R.id.ll).performClick();
        product_detail d = detail(list);
        // Apple lists at 120.00 and is discounted to 99.00, the unit price that the cart tests
        // use.
        assertEquals("Apple", text(d.getWindow().getDecorView(), R.id.name));
        assertEquals("1 kg", text(d.getWindow().getDecorView(), R.id.size));
        assertEquals("₹ 120.00", text(d.getWindow().getDecorView(), R.id.price));
        assertEquals("₹ 99.00", text(d.getWindow().getDecorView(), R.id.disc_price));
        assertEquals("Apple (1 kg), picked fresh and delivered to your door.", text(d.getWindow().getDecorView(), R.id.desc));
    }

    @Test
    public void leavingAProductListStopsItsBannerSlider() throws Exception {
        Dashboard dash = home();
        RecyclerView rows = dash.findViewById(R.id.vertical_list);
        lay(rows);
        // Timer threads already alive, such as the home's slider, are set aside so that only the
        // list's new slider remains.
        Set<Thread> before = timerThreads();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("11").performClick();
        ActivityController<Product_list> list = Robolectric.buildActivity(Product_list.class, StandIn.nextStarted(dash)).setup();
        Set<Thread> slider = timerThreads();
        slider.removeAll(before);
        assertEquals(1, slider.size()); // the banner slider's timer thread
        // Taking the list through pause, stop and destroy must let its slider thread end.
        list.pause().stop().destroy();
        StandIn.waitFor(() -> !slider.iterator().next().isAlive());
    }

    @Test
    public void addOnADetailOpenedOfflineGetsTheMessageAndTheButtonBack() throws Exception {
        Product_list list = productList(home(), "11");
        row(list, R.id.pro_list, 0).findViewById(R.id.ll).performClick();
        Intent next = StandIn.nextStarted(list);
        ConnectivityManager cm = (ConnectivityManager) list.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The detail opens with no network and shows the offline snackbar; the network comes back
        // before the add tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        product_detail d = Robolectric.buildActivity(product_detail.class, next).setup().get();
        StandIn.waitForSnack(d, "No Internet Connection.");
        shadowOf(cm).setActiveNetworkInfo(online);
        d.findViewById(R.id.add).performClick();
        // Add then fails with the backend's "Product not found", and the add button comes back
        // with the small loader hidden.
        StandIn.waitForSnack(d, "Product not found");
        assertEquals(View.VISIBLE, d.findViewById(R.id.add).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.loaderSmall2).getVisibility());
    }

    @Test
    public void addToCartFromAListRowWithTheStepper() throws Exception {
        Product_list list = productList(home(), "11");
        View row = row(list, R.id.pro_list, 1);
        // Minus at 1 leaves 1, since a list row's quantity does not go below one.
        row.findViewById(R.id.minus).performClick();
        assertEquals("1", text(row, R.id.qty));
        // 1 → 2 → 3 → 2, so adding puts 2 Bananas (102) in the cart.
        row.findViewById(R.id.plus).performClick();
        row.findViewById(R.id.plus).performClick();
        row.findViewById(R.id.minus).performClick();
        row.findViewById(R.id.add).performClick();
        // badge2 and Dashboard.badge both count cart lines, here one.
        StandIn.waitFor(() -> "1".equals(Product_list.badge2.getText().toString()));
        assertEquals("1", Dashboard.badge.getText().toString());
        assertEquals(2, qtyInCart("102"));
    }

    @Test
    public void addToCartFromASearchRowAndFromDetailAfterProductListSearch() throws Exception {
        Product_list list = productList(home(), "11");
        list.findViewById(R.id.search).performClick();
        search s = Robolectric.buildActivity(search.class, StandIn.nextStarted(list)).setup().get();
        TextView box = s.findViewById(R.id.searchview);
        box.setText("apple");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(s, R.id.rv, 4);
        // Adding from a search row adds one unit.
        row(s, R.id.rv, 0).findViewById(R.id.add).performClick();
        StandIn.waitFor(() -> "1".equals(Dashboard.badge.getText().toString()));
        assertEquals(1, qtyInCart("101"));

        // Row 1 is product 103; adding it from the detail makes a second line, which
        // Product_list's badge2 shows.
        row(s, R.id.rv, 1).findViewById(R.id.ll).performClick();
        product_detail d = detail(s);
        d.findViewById(R.id.add).performClick();
        StandIn.waitFor(() -> "2".equals(Product_list.badge2.getText().toString()));
        assertEquals(1, qtyInCart("103"));
    }

    @Test
    public void addToCartFromDetailAfterABannerSearch() throws Exception {
        // This time the search is opened from a banner, whose intent carries no _from.
        search s = searchFromBanner(home());
        row(s, R.id.rv, 0).findViewById(R.id.ll).performClick();
        product_detail d = detail(s);
        d.findViewById(R.id.add).performClick();
        StandIn.waitFor(() -> "1".equals(Dashboard.badge.getText().toString()));
        assertEquals(1, qtyInCart("101"));
    }

    @Test
    public void emptySearchIsRefusedOnScreen() throws Exception {
        Dashboard dash = home();
        dash.findViewById(R.id.search).performClick();
        search s = Robolectric.buildActivity(search.class, StandIn.nextStarted(dash)).setup().get();
        s.findViewById(R.id.search).performClick();
        StandIn.waitForSnack(s, "Please enter keyword to search.");
        // An empty box gets the snackbar, and the empty view stays GONE.
        assertEquals(View.GONE, s.findViewById(R.id.empty_).getVisibility());
    }

    @Test
    public void aTileTappedOfflineOpensNothing() throws Exception {
        Dashboard dash = home();
        RecyclerView rows = dash.findViewById(R.id.vertical_list);
        lay(rows);
        // The network goes off just before the tap: the tile shows the offline snackbar and starts
        // nothing.
        shadowOf((ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((LinearLayout) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container)).getChildAt(0).performClick();
        StandIn.waitForSnack(dash, "No Internet Connection.");
        assertNull(shadowOf(dash).getNextStartedActivity());
    }

    /** Logs a new user in and waits for the home's categories. */
    private Dashboard home() throws Exception {
        String[] u = StandIn.newUser();
        // Recorded for qtyInCart.
        userId = u[2];
        Dashboard dash = StandIn.logIn(u[0], u[1]);
        // The category rows arrive asynchronously.
        StandIn.waitFor(() -> ((RecyclerView) dash.findViewById(R.id.vertical_list)).getAdapter() != null);
        return dash;
    }

    /** Taps the first home banner (keyword "apple") and waits for the search's results. */
    private static search searchFromBanner(Dashboard dash) throws Exception {
        ViewPager pager = dash.findViewById(R.id.pager);
        // The pager creates its page views only after layout.
        lay(pager);
        pager.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent next = StandIn.nextStarted(dash);
        assertEquals("apple", next.getStringExtra("key"));
        // The banner's intent carries key but no _from.
        assertNull(next.getStringExtra("_from"));
        search s = Robolectric.buildActivity(search.class, next).setup().get();
        waitRows(s, R.id.rv, 4);
        return s;
    }

    /** Taps the home tile of a subcategory and opens the Product_list it starts. */
    private static Product_list productList(Dashboard dash, String subId) throws Exception {
        RecyclerView rows = dash.findViewById(R.id.vertical_list);
        lay(rows);
        LinearLayout tiles = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container);
        // Tiles are found by their subcategory tag; the intent must carry cat_id "1" and the
        // tapped subcat_id, and the list must show three rows.
        tiles.findViewWithTag(subId).performClick();
        Intent next = StandIn.nextStarted(dash);
        assertEquals("1", next.getStringExtra("cat_id"));
        assertEquals(subId, next.getStringExtra("subcat_id"));
        Product_list list = Robolectric.buildActivity(Product_list.class, next).setup().get();
        waitRows(list, R.id.pro_list, 3);
        return list;
    }

    /** Opens the product detail that a tapped row started and waits for its name. */
    private static product_detail detail(Activity from) throws Exception {
        product_detail d = Robolectric.buildActivity(product_detail.class, StandIn.nextStarted(from)).setup().get();
        // The name fills in after an asynchronous load, so an empty name means it is not loaded
        // yet.
        StandIn.waitFor(() -> !text(d.getWindow().getDecorView(), R.id.name).isEmpty());
        return d;
    }

    /**
     * Quantity of a product in this user's backend cart; 0 when no line matches, or when the reply
     * has no cart_lists, as for an empty cart.
     */
    private int qtyInCart(String productId) throws Exception {
        JSONObject cart = StandIn.get("get_mycart?user_id=" + userId + "&society_id=1");
        JSONArray lines = cart.optJSONArray("cart_lists");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            if (productId.equals(lines.getJSONObject(i).getString("product_id"))) {
                return lines.getJSONObject(i).getInt("qty");
            }
        }
        return 0;
    }

    private static void waitRows(Activity a, int rvId, int count) throws Exception {
        RecyclerView rv = a.findViewById(rvId);
        StandIn.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
    }

    private static View row(Activity a, int rvId, int position) throws Exception {
        return StandIn.row((RecyclerView) a.findViewById(rvId), position);
    }

    /** Live java.util.Timer threads (the banner sliders run on them). */
    private static Set<Thread> timerThreads() {
        // Copies every live thread into a mutable set so that removeIf can filter it;
        // java.util.Timer names its threads "Timer-0", "Timer-1" and so on.
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> !t.isAlive() || !t.getName().startsWith("Timer-"));
        return timers;
    }

    /**
     * An exact 1080x1920 measure and layout makes RecyclerView and ViewPager create their child
     * views.
     */
    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
