/*
 * Builds the home screen: a banner pager with dot indicators, a category list and a list of
 * secondary banners. onCreateView reads the user, society and cart count from preferences, loads
 * any cached banners and, when online, calls get_cat_list. On success that request replaces the
 * category and subcategory tables in DB and caches both banner arrays in preferences. It then
 * refills the banners, calls get_category to rebuild the list from the database, and calls
 * setOtherBanner. get_category attaches the pager, dots and auto-swipe timer only when at least
 * one category exists, and onDestroyView cancels the timer.
 */
package app.mirolix.stop.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Adapter.img_adapter;
import app.mirolix.stop.Adapter.vertical_proAdapter;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.CustomPagerAdapter;
import app.mirolix.stop.classes.DB;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be hosted by Dashboard, whose header buttons, title and cart badge it updates in
 * onCreateView.
 */
public class dashboard_frag extends Fragment {

    View view;
    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    LinearLayout dotsCount;
    /**
     * Set from the pager adapter's count in get_category; setdots and the page-change listener
     * both size their loops by it.
     */
    Integer mDotsCount;
    TextView[] mDotsText;
    int currentPage;
    RecyclerView vertical_list, img_list;
    LinearLayoutManager linearLayoutManager, linearLayoutManager2;
    /**
     * Each row is a map of string keys. banner_list is handed to the pager adapter by reference,
     * so setBanner refilling it in place changes what the pager shows.
     */
    ArrayList<HashMap<String,String>> category = new ArrayList();
    ArrayList<HashMap<String,String>> banner_list = new ArrayList();
    ArrayList<HashMap<String,String>> other_banner = new ArrayList();
    String verCode;
    SharedPreferences preferences;
    DB db;
    CustomLoader loader;
    /**
     * Static, so other fragments such as contact_us can read the ids; each onCreateView overwrites
     * them from preferences.
     */
    public static String user_id, soc_id;
    /**
     * Cart count kept as a string and shown on Dashboard's badge; null when it was never stored.
     */
    String c_count;
    Handler handler;
    Timer swipeTimer;
    //Shimmer Effect
    ShimmerFrameLayout mShimmerViewContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views and header are set up first, because the network callbacks later touch the
        // shimmer, pager and lists.
        view = inflater.inflate(R.layout.dashboard, container, false);
        dotsCount = (LinearLayout) view.findViewById(R.id.image_count);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        vertical_list = (RecyclerView) view.findViewById(R.id.vertical_list);
        img_list = (RecyclerView) view.findViewById(R.id.imgrv);
        //shimmer Effect
        mShimmerViewContainer = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        ((Dashboard) getContext()).top_menu.setVisibility(View.VISIBLE);
        ((Dashboard) getContext()).cart.setVisibility(View.VISIBLE);
        ((Dashboard) getContext()).search.setVisibility(View.VISIBLE);
        ((Dashboard) getContext()).dash_txt.setText("Home");
        db = new DB(getContext());
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", null);
        soc_id = preferences.getString("society_id", null);
        c_count = preferences.getString("cart_count", null);

        // Fills banner_list from the cached JSON before the pager adapter is created, so banners
        // from an earlier session are ready without waiting for the network.
        setBanner();

        // Created here but attached to the pager only in get_category, once categories exist.
        mCustomPagerAdapter = new CustomPagerAdapter(getContext(), banner_list);

        Dashboard.badge.setText(c_count);
        PackageManager manager = null;
        try {
            manager = getContext().getPackageManager();
            // versionName is sent as the version query parameter; if the lookup throws, verCode
            // stays null.
            verCode = manager.getPackageInfo(getContext().getPackageName(), 0).versionName;
        }
        catch (Exception ex){

        }
        linearLayoutManager2 = new LinearLayoutManager(getContext());
        linearLayoutManager = new LinearLayoutManager(getContext());
        vertical_list.setLayoutManager(linearLayoutManager);
        img_list.setLayoutManager(linearLayoutManager2);

        handler = new Handler();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Resets every dot to white, then colours the one at position, the first page
                // currently displayed during a scroll.
                for (int i = 0; i < mDotsCount; i++) {
                    mDotsText[i].setTextColor(getResources().getColor(R.color.white));
                }

                mDotsText[position].setTextColor(getResources().getColor(R.color.colorApp));

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected page.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Offline, no request is made, so the shimmer started in onResume keeps running and only
        // cached banner data is loaded.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            get_cat_list();

        } else {
            ShowSnackbar("No Internet Connection.");
        }


        return view;

    }

    /**
     * Rebuilds banner_list in place from the JSON cached under banner_list, which defaults to an
     * empty array. For example [{"banner_url":"u","search":"s"}] yields one map holding those two
     * keys. A parse error stops the loop and keeps the entries added so far.
     */
    public void setBanner(){
        try {

            JSONArray banner_list1 = new JSONArray(preferences.getString("banner_list", "[]"));

            // Clearing rather than reassigning keeps the list object that the pager adapter
            // already holds.
            if (banner_list != null) {
                banner_list.clear();
            }
            for (int i = 0; i < banner_list1.length(); i++) {
                String banner_url = banner_list1.getJSONObject(i).getString("banner_url").toString();
                String search = banner_list1.getJSONObject(i).getString("search").toString();
                HashMap map = new HashMap();
                map.put("banner_url", banner_url);
                map.put("search", search);
                banner_list.add(map);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same parsing as setBanner for the other_banner cache. An adapter is set on img_list only
     * when at least one entry was parsed, so an empty array leaves any earlier adapter in place.
     */
    public void setOtherBanner(){
        try {

            JSONArray banner_list1 = new JSONArray(preferences.getString("other_banner", null));

            if (other_banner != null) {
                other_banner.clear();
            }
            for (int i = 0; i < banner_list1.length(); i++) {
                String banner_url = banner_list1.getJSONObject(i).getString("banner_url").toString();
                String search = banner_list1.getJSONObject(i).getString("search").toString();
                HashMap map = new HashMap();
                map.put("banner_url", banner_url);
                map.put("search", search);
                other_banner.add(map);

            }
            if(other_banner.size() > 0) {
                img_adapter adapter = new img_adapter(getContext(), other_banner);
                img_list.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests categories, subcategories and both banner arrays for this user, society and app
     * version; the results go to the database and preferences rather than straight to the views.
     */
    private void get_cat_list() {

        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.get_cat_lists) + "?user_id=" + user_id + "&society_id=" + soc_id+"&version="+verCode)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // Drops replies that arrive after the fragment is detached, before any
                        // database or view work is done.
                        if (!isAdded()) return;
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String res = json.getString("status");

                            if (res.contentEquals("success")) {

                                // Both tables are emptied first, so categories the server no
                                // longer sends disappear; this happens only on success, so a
                                // failed request keeps the old rows.
                                db.delete("category", null, null);
                                db.delete(DB.Table.Name.subcategory, null, null);

                                JSONArray category_list = json.getJSONArray("category_lists");
                                JSONArray subcat_list = json.getJSONArray("subcategory_list");
                                JSONArray banner_lists = json.getJSONArray("banner_lists");
                                JSONArray other_banner_lists = json.getJSONArray("other_banner_lists");

                                for (int i = 0; i < category_list.length(); i++) {
                                    JSONObject obj = category_list.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap();
                                    map.put("category_id", obj.getString("category_id"));
                                    map.put("category_name", obj.getString("category_name"));
                                    // The id goes through sqlEscapeString to build the match
                                    // clause, e.g. id "7" gives category_id = '7'. That clause is
                                    // passed to autoInsertUpdate as the selection for the row.
                                    db.autoInsertUpdate("category", map, DB.Table.Name.category_id + " = " + DatabaseUtils.sqlEscapeString(obj.getString("category_id")), null);

                                }

                                for (int i = 0; i < subcat_list.length(); i++) {
                                    JSONObject obj = subcat_list.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap();
                                    map.put("subcategory_id", obj.getString("subcategory_id"));
                                    map.put("subcategory_name", obj.getString("subcategory_name"));
                                    map.put("subcategory_url", obj.getString("subcategory_url"));
                                    // The parent's category_id is stored under the s_category_id
                                    // column to link each subcategory to its category.
                                    map.put("s_category_id", obj.getString("category_id"));
                                    db.autoInsertUpdate(DB.Table.Name.subcategory, map, DB.Table.Name.subcategory_id + " = " + DatabaseUtils.sqlEscapeString(obj.getString("subcategory_id")), null);
                                }
                                // Caches the raw arrays so the next onCreateView can show banners
                                // before any reply arrives; commit writes them synchronously.
                                preferences.edit().putString("banner_list", banner_lists.toString()).putString("other_banner", other_banner_lists.toString()).commit();
                                // Order matters: banner_list is refilled before get_category
                                // attaches the pager adapter and counts its pages for the dots.
                                setBanner();
                                get_category();
                                setOtherBanner();
                            } else if (res.contentEquals("unsuccess")) {
                                // get_category is not reached on this path, so the shimmer is
                                // stopped and hidden here.
                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                String msg = json.getString("msg");
                                try {
                                    ((Dashboard) getActivity()).ShowSnackbar(msg);

                                } catch (Exception v) {

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            ((Dashboard) getActivity()).ShowSnackbar(e.toString());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The shimmer is stopped before the isAdded check, so it is cleared even
                        // when the message is skipped.
                        mShimmerViewContainer.stopShimmerAnimation();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        if (!isAdded()) return;
                        ((Dashboard) getActivity()).ShowSnackbar(anError.toString());

                    }
                });
    }

    /**
     * Reloads every row of the category table into the category list. After moving to the first
     * row the loop runs getCount times, e.g. 3 rows give 3 maps. With an empty table nothing is
     * attached and the shimmer keeps running.
     */
    private void get_category() {
        category.clear();
        Cursor cursor = db.findCursor(" SELECT * FROM category", null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap<String, String> map = new HashMap();
                    map.put("category_id", cursor.getString(cursor.getColumnIndex(DB.Table.Name.category_id.toString())));
                    map.put("category_name", cursor.getString(cursor.getColumnIndex(DB.Table.Name.category_name.toString())));
                    category.add(map);
                    cursor.moveToNext();
                }

            }
        }
        cursor.close();
        if (category.size() > 0) {
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);
            // The dot count is taken from the adapter just attached, so it matches banner_list's
            // size at this moment.
            mViewPager.setAdapter(mCustomPagerAdapter);
            mDotsCount = mViewPager.getAdapter().getCount();
            setAdapter();
            setdots();
        }

    }

    /**
     * Adds one "." text view per banner page to the dots layout, then starts SliderTimer with a 4
     * s first delay and a 6 s period.
     */
    private void setdots() {
        mDotsText = new TextView[mDotsCount];
        try {
            for (int i = 0; i < mDotsCount; i++) {
                mDotsText[i] = new TextView(getActivity());
                mDotsText[i].setText(".");
                mDotsText[i].setTextSize(45);
                mDotsText[i].setTextColor(Color.GRAY);
                dotsCount.addView(mDotsText[i]);
            }
        } catch (Exception exception) {

        }
        swipeTimer = new Timer();
        // Kept in swipeTimer so onDestroyView can cancel it; each call creates a new Timer.
        swipeTimer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);
    }

    private void setAdapter() {

        vertical_proAdapter adapter = new vertical_proAdapter(getContext(), category);
        adapter.notifyDataSetChanged();
        vertical_list.setAdapter(adapter);

    }

    /**
     * Runs on the Timer's background thread and posts the page change to the UI thread. It
     * advances one page and wraps to 0 after the last, e.g. with 3 banners 0, 1, 2, 0. A tick is
     * skipped once getActivity is null.
     */
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Any exception here is swallowed, so a tick with no adapter attached
                            // does nothing.
                            if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1) {
                                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                            } else {
                                mViewPager.setCurrentItem(0);
                            }

                        } catch (Exception exxx) {
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    /**
     * Restarts the shimmer on every resume; it is stopped by get_category when categories load, or
     * by the failure branches.
     */
    @Override
    public void onResume() {
        super.onResume();
        mShimmerViewContainer.startShimmerAnimation();
    }

    /**
     * Cancelling the timer keeps slider ticks from running against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    /**
     * Anchored on Dashboard's static cl view; the network handlers use Dashboard's own
     * ShowSnackbar instead, and this one is used only for the offline message.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbar_layout = (Snackbar.SnackbarLayout) snbar.getView();
        TextView tv2 = (TextView) snackbar_layout.findViewById(R.id.snackbar_text);
        tv2.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView messagetext = (TextView) snackView.findViewById(R.id.tv);
        messagetext.setText(msg);
        messagetext.setGravity(Gravity.CENTER);
        messagetext.setTextColor(Color.WHITE);
        snackbar_layout.setPadding(10, 0, 0, 0);
        snackbar_layout.addView(snackView, 0);
        snbar.show();
    }


}
