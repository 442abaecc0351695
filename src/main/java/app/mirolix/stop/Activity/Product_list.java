/*
 * Shows the products of one subcategory: a row of subcategory tabs read from the local database
 * for the category in the intent, an auto-advancing banner pager built from JSON kept in shared
 * preferences, and a product list backed by the static vertical_proAdapter.products list. onCreate
 * builds the tabs and banners, then shows whatever that shared list already holds; tapping a tab
 * refetches that subcategory from the server, refills the shared list and sets a fresh adapter.
 * The cart badge is read from preferences on start and rewritten, together with Dashboard's badge,
 * after each successful fetch. The banner Timer runs from onCreate until onDestroy cancels it.
 */
package app.mirolix.stop.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Adapter.pro_list_adapter;
import app.mirolix.stop.Adapter.vertical_proAdapter;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.CustomPagerAdapter;
import app.mirolix.stop.classes.DB;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product_list extends AppCompatActivity {

    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;
    int currentPage;
    Handler handler;
    /**
     * Subcategory rows (name and id) for the current category; static, so all instances share it,
     * and get_Title clears and rebuilds it on each onCreate.
     */
    public static ArrayList<HashMap<String, String>> title = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> banner_list = new ArrayList<HashMap<String, String>>();
    SharedPreferences preferences, preference;
    String c_id, c_count;
    DB db;
    RecyclerView pro_list;
    /**
     * Cart-count badge, static and public so other classes can reach it; set from preferences on
     * create and from each successful product fetch.
     */
    public static TextView badge2;
    RelativeLayout cart, back, search_, banner_rl;
    /**
     * Anchor view for ShowSnackbar; static and public like badge2.
     */
    public static LinearLayout cl;
    CustomLoader loader;
    LinearLayoutManager linearLayoutManager;
    LinearLayout titleLayout;
    /**
     * Subcategory chosen when the screen was opened, parsed from the intent; setTitle uses it to
     * pick which tab starts highlighted.
     */
    int sub_id;
    NestedScrollView nestedScrollView;
    /**
     * Null when no banners were loaded, since it is only created in the banner branch of onCreate.
     */
    Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        mViewPager = (ViewPager) findViewById(R.id.pager);
        search_ = (RelativeLayout) findViewById(R.id.search);
        titleLayout = (LinearLayout) findViewById(R.id.ll);
        cl = (LinearLayout) findViewById(R.id.cl);
        pro_list = (RecyclerView) findViewById(R.id.pro_list);
        cart = (RelativeLayout) findViewById(R.id.cart);
        back = (RelativeLayout) findViewById(R.id.back);
        badge2 = (TextView) findViewById(R.id.c_count);
        banner_rl = findViewById(R.id.banner_rl);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_sv);

        db = new DB(getApplicationContext());
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        pro_list.setLayoutManager(linearLayoutManager);
        loader = new CustomLoader(Product_list.this, android.R.style.Theme_Translucent_NoTitleBar);


        preferences = getApplicationContext().getSharedPreferences("Mypreference", MODE_PRIVATE);
        // Null when no count has been stored yet, in which case the badge shows empty text.
        c_count = preferences.getString("cart_count", null);
        badge2.setText(c_count);

        Intent intent = getIntent();
        c_id = intent.getStringExtra("cat_id");

        String id = intent.getStringExtra("subcat_id");
        // The subcat_id extra must be a decimal integer string, because parseInt throws on
        // anything else.
        sub_id = Integer.parseInt(id);

        // Must run after sub_id is set, because setTitle reads it to choose the highlighted tab.
        get_Title(c_id);

        try {
            // Banners are stored as a JSON array of objects with banner_url and search keys; a
            // missing preference parses as an empty array, giving no banners.
            JSONArray jsonArray = new JSONArray(preferences.getString("banner_list2", "[]"));

            if (banner_list != null) {
                banner_list.clear();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                String banner_url = jsonArray.getJSONObject(i).getString("banner_url").toString();
                String search = jsonArray.getJSONObject(i).getString("search").toString();

                HashMap<String, String> _map = new HashMap<String, String>();
                _map.put("banner_url", banner_url);
                _map.put("search", search);

                banner_list.add(_map);
            }

        } catch (JSONException j) {
            // A malformed entry or missing key stops parsing here; the banners read before it are
            // kept and still shown.
            j.printStackTrace();
        }

        // With no banners the whole banner area is hidden and no timer starts, which is why
        // onDestroy checks timer for null.
        if (banner_list.size() == 0) {
            banner_rl.setVisibility(View.GONE);
        } else {
            mCustomPagerAdapter = new CustomPagerAdapter(getApplicationContext(), banner_list);
            mViewPager.setAdapter(mCustomPagerAdapter);

            handler = new Handler();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            timer = new Timer();
            // First advance after 4 s, then every 6 s, on the Timer's own background thread, until
            // onDestroy cancels it.
            timer.scheduleAtFixedRate(new Product_list.SliderTimer(), 4000, 6000);
        }

        // Shows whatever the shared static product list holds at this moment; no fetch is made
        // here for sub_id.
        pro_list_adapter proAdapter = new pro_list_adapter(getApplicationContext(), vertical_proAdapter.products, "product");
        pro_list.setAdapter(proAdapter);

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Product_list.this, Cart.class);
                intent.putExtra("_from", "product");
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Product_list.this);
                Intent intent = new Intent(Product_list.this, app.mirolix.stop.Activity.search.class);
                intent.putExtra("_from", "product");
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further SliderTimer runs, which would otherwise keep posting pager
        // moves after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    // Advances the banner pager, wrapping back to the first page
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            // run is called on the Timer thread, so the pager change is posted to the UI thread,
            // where views must be touched.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // With 3 banners the last index is 3 - 1 = 2, so pages go 0, 1, 2 and then
                    // back to 0.
                    if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    } else {
                        mViewPager.setCurrentItem(0);
                    }
                }
            });

        }
    }

    /**
     * Rebuilds the static title list from subcategory rows whose category id equals id, then
     * builds the tab row from it. The cursor is moved to the first row before the loop, and each
     * pass reads and then advances, so getCount rows are read; no rows leaves title empty.
     */
    private void get_Title(String id) {
        title.clear();
        // The id is bound as a query argument rather than joined into the SQL text.
        String query = " SELECT * FROM " + DB.Table.Name.subcategory + " WHERE " + DB.Table.Name.s_category_id + " = ?";
        Cursor c = db.findCursor(query, new String[]{id});

        if (c != null) {
            if (c.moveToNext()) {
                for (int i = 0; i < c.getCount(); i++) {
                    HashMap<String, String> _map = new HashMap<String, String>();
                    _map.put("subcategory_name", c.getString(c.getColumnIndex(DB.Table.Name.subcategory_name.toString())));
                    _map.put("subcategory_id", c.getString(c.getColumnIndex(DB.Table.Name.subcategory_id.toString())));
                    title.add(_map);
                    c.moveToNext();
                }
            }
            c.close();
        }

        setTitle(title);
    }

    /**
     * Appends one orange TextView per subcategory to titleLayout, tagged with its id. Tapping one
     * turns it white, resets all others to orange, and, when a network is available, shows the
     * loader and fetches that subcategory's products. Views are only appended, never removed, by
     * this method.
     */
    private void setTitle(final ArrayList<HashMap<String, String>> title) {
        final TextView[] tv = new TextView[title.size()];
        try {
            for (int j = 0; j < title.size(); j++) {
                String name = title.get(j).get("subcategory_name");
                String id = title.get(j).get("subcategory_id");

                tv[j] = new TextView(getApplicationContext());
                tv[j].setTextColor(getResources().getColor(R.color.light_orange));
                tv[j].setText(name);
                tv[j].setTextSize(17);
                tv[j].setTag(id);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels: 30 on the left, 20 on the right, none above or below.
                params.setMargins(30, 00, 20, 00);
                tv[j].setLayoutParams(params);

                titleLayout.addView(tv[j]);

                // Copied into a final local so the click listener can capture this tab's index.
                final int finalJ = j;
                tv[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv[finalJ].setTextColor(getResources().getColor(R.color.white));
                        for (int n = 0; n < title.size(); n++) {
                            if (n != finalJ) {
                                tv[n].setTextColor(getResources().getColor(R.color.light_orange));
                            }
                        }
                        // The tag carries the subcategory id; this local sub_id shadows the field,
                        // so the field keeps the id from the intent.
                        String sub_id = tv[finalJ].getTag().toString();
                        Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getApplicationContext());
                        if (isInternetPresent) {
                            loader.show();
                            get_product_lists(sub_id);
                        } else {
                            ShowSnackbar("No Internet Connection.");
                        }
                    }
                });
            }

            // Picks the tab whose id equals sub_id; if none match, i stays 0 and the first tab is
            // highlighted. With ids 4, 7, 9 and sub_id 7, i ends as 1. An empty list makes tv[0]
            // throw, and the catch absorbs it, leaving no tab highlighted.
            int i = 0;
            int subId = sub_id;
            for (int k = 0; k < title.size(); k++) {
                int s_id = Integer.parseInt(title.get(k).get("subcategory_id"));
                if (s_id == subId) {
                    i = k;
                }
            }
            tv[i].setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {

        }
    }

    /**
     * Requests the product list for one subcategory, sending the user and society ids held in
     * dashboard_frag's static fields; the URL is assembled from string resources. The response
     * callback cancels the loader first, so every outcome dismisses the loader that the tab click
     * showed.
     */
    private void get_product_lists(String s_cat_id) {

        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.get_product_lists) + "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id + "&subcategory_id=" + s_cat_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loader.cancel();
                        // The list is cleared before parsing. An "unsuccess" status shows an empty
                        // list, and a JSON error shows what was read before it, with the error.
                        if (vertical_proAdapter.products != null) {
                            vertical_proAdapter.products.clear();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            // A status other than success or unsuccess falls through with no
                            // redraw and no message.
                            if (status.contentEquals("success")) {

                                String cart_count = jsonObject.getString("cart_count");
                                // commit writes the count synchronously, so it is stored before
                                // the badges change and is there for the next onCreate.
                                preferences.edit().putString("cart_count", cart_count).commit();
                                badge2.setText(cart_count);
                                Dashboard.badge.setText(cart_count);

                                // Each product becomes a string map of eight keys, appended to the
                                // shared static list.
                                JSONArray jsonArray = jsonObject.getJSONArray("product_lists");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    HashMap<String, String> _map2 = new HashMap<String, String>();
                                    _map2.put("category_id", obj.getString("category_id"));
                                    _map2.put("category_name", obj.getString("category_name"));
                                    _map2.put("product_id", obj.getString("product_id"));
                                    _map2.put("product_name", obj.getString("product_name"));
                                    _map2.put("product_url", obj.getString("product_url"));
                                    _map2.put("unit_name", obj.getString("unit_name"));
                                    _map2.put("sale_price", obj.getString("sale_price"));
                                    _map2.put("discount_price", obj.getString("discount_price"));

                                    vertical_proAdapter.products.add(_map2);

                                }

                                loader.cancel();
                                // A new adapter is set rather than notifying the old one, so the
                                // list redraws from the refilled shared list.
                                pro_list_adapter proAdapter = new pro_list_adapter(getApplicationContext(), vertical_proAdapter.products, "product");
                                pro_list.setAdapter(proAdapter);

                            } else if (status.contentEquals("unsuccess")) {
                                pro_list_adapter proAdapter = new pro_list_adapter(getApplicationContext(), vertical_proAdapter.products, "product");
                                pro_list.setAdapter(proAdapter);

                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pro_list_adapter proAdapter = new pro_list_adapter(getApplicationContext(), vertical_proAdapter.products, "product");
                            pro_list.setAdapter(proAdapter);
                            ShowSnackbar(String.valueOf(e));
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP failure leaves the product list untouched and shows
                        // the error's text.
                        loader.cancel();
                        ShowSnackbar(anError.toString());
                    }
                });
    }

    /**
     * Builds a long Snackbar on cl, hides its built-in text and inserts the snackbar_custom layout
     * at index 0, with msg centred in white.
     */
    public void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tvs = snackbarLayout.findViewById(R.id.snackbar_text);
        tvs.setVisibility(View.INVISIBLE);

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View snackview = li.inflate(R.layout.snackbar_custom, null);

        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView tv = (TextView) snackview.findViewById(R.id.tv);

        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackview, 0);
        snackbar.show();
    }
}
