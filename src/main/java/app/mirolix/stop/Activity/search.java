/*
 * Runs a keyword product search against the server and lists the results in a RecyclerView. A
 * search can start from a "key" intent extra in onCreate, from the search button, or from the
 * keyboard's search action. The button and keyboard paths clear the shared result list and reset
 * the adapter before searching. search_ sends the request, and its callback refills the same list,
 * stores the returned cart count in preferences and attaches a fresh adapter. The loader is
 * cancelled in the success, empty-result, refusal, parse-failure and network-error branches. Every
 * message goes through ShowSnackbar, which is anchored to the static cl layout.
 */
package app.mirolix.stop.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Adapter.search_list_adapter;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that owns the search box, the result list and the loader shared by all search paths.
 */
public class search extends AppCompatActivity {
    AutoCompleteTextView searchbox;
    RelativeLayout back, search_2;
    SharedPreferences preferences;
    String search_key, key;
    /**
     * Single list shared by the input handlers and the response callback, and referenced directly
     * by each adapter built here. Clearing or refilling it changes what the current adapter shows.
     */
    ArrayList<HashMap<String, String>> search_list = new ArrayList<>();
    /**
     * Snackbar anchor, assigned in onCreate; being static, it points at the layout of the most
     * recently created instance.
     */
    public static LinearLayout cl;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    CustomLoader loader;
    /**
     * Taken from the "_from" extra on each onCreate; as a static it holds the value of the latest
     * instance.
     */
    public static String request_from;
    LinearLayout empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        searchbox = (AutoCompleteTextView) findViewById(R.id.searchview);
        back = (RelativeLayout) findViewById(R.id.back);
        search_2 = (RelativeLayout) findViewById(R.id.search);
        cl = (LinearLayout) findViewById(R.id.cl);
        rv = (RecyclerView) findViewById(R.id.rv);
        empty = (LinearLayout) findViewById(R.id.empty_);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);
        request_from = getIntent().getStringExtra("_from");
        loader = new CustomLoader(search.this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        // A "key" extra starts a search straight away. Unlike the button and keyboard paths, this
        // path skips the connectivity check and does not reset the adapter first.
        key = getIntent().getStringExtra("key");
        if (key != null) {
            searchbox.setText(key);
            loader.show();
            search_(key);
        }
        search_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old results are cleared before the keyword is validated. An empty keyword or
                // a missing connection therefore still leaves an empty list on screen.
                empty.setVisibility(View.GONE);
                if (search_list != null) {
                    search_list.clear();
                }
                // Attaching a new adapter over the just-cleared list makes the RecyclerView show
                // nothing at once, while the request is pending.
                search_list_adapter search_list_adapter = new search_list_adapter(getApplicationContext(), search_list);
                rv.setAdapter(search_list_adapter);
                Utils.hideSoftKeyboard(search.this);
                search_key = searchbox.getText().toString();
                // Only zero length is rejected, so a keyword of a single space (length 1) is still
                // sent.
                if (search_key.length() == 0) {
                    ShowSnackbar("Please enter keyword to search.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        search_(search_key);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // The clearing steps run for every editor action, but only IME_ACTION_SEARCH starts a
        // search. Returning false leaves the action to the default handling as well.
        searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                empty.setVisibility(View.GONE);
                if (search_list != null) {
                    search_list.clear();
                }
                search_list_adapter search_list_adapter = new search_list_adapter(getApplicationContext(), search_list);
                rv.setAdapter(search_list_adapter);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(search.this);
                    search_key = searchbox.getText().toString();
                    if (search_key.length() == 0) {
                        try {
                            ShowSnackbar("Please enter keyword to search.");
                        } catch (Exception e) {

                        }
                    } else {
                        if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                            loader.show();
                            search_(search_key);
                        } else {
                            ShowSnackbar("No Internet Connection.");
                        }
                    }
                }
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search_(String key) {
        // The URL joins five string resources with the user and society ids held statically on
        // dashboard_frag. The keyword is percent-encoded, so "milk bread" is sent as
        // "milk%20bread".
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.search) + "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id + "&search=" + Uri.encode(key)).setTag("test").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                // The list is cleared again on arrival, so rows from an earlier search never mix
                // with this response's rows.
                if (search_list != null) {
                    search_list.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String status = jsonObject.getString("status");
                    if (status.contentEquals("success")) {
                        String cart_count = jsonObject.getString("cart_count");
                        // commit writes the cart count synchronously before the results are drawn.
                        preferences.edit().putString("cart_count", cart_count).commit();
                        JSONArray jsonArray = jsonObject.getJSONArray("search_lists");
                        if (jsonArray.length() != 0) {
                            // Each array element becomes one map with nine string fields. A
                            // missing field makes getString throw, and that lands in the
                            // JSONException branch.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("category_id", jsonObject2.getString("category_id"));
                                hashMap.put("category_name", jsonObject2.getString("category_name"));
                                hashMap.put("product_id", jsonObject2.getString("product_id"));
                                hashMap.put("product_name", jsonObject2.getString("product_name"));
                                hashMap.put("product_url", jsonObject2.getString("product_url"));
                                hashMap.put("unit_name", jsonObject2.getString("unit_name"));
                                hashMap.put("unit_id", jsonObject2.getString("unit_id"));
                                hashMap.put("sale_price", jsonObject2.getString("sale_price"));
                                hashMap.put("discount_price", jsonObject2.getString("discount_price"));
                                search_list.add(hashMap);
                            }
                            loader.cancel();
                            // The new adapter wraps the now-filled list; the layout animation then
                            // plays over these rows.
                            search_list_adapter search_list_adapter = new search_list_adapter(getApplicationContext(), search_list);
                            rv.setAdapter(search_list_adapter);
                            runLayoutAnimation(rv);
                        } else if (jsonArray.length() == 0) {
                            loader.cancel();
                            empty.setVisibility(View.VISIBLE);
                        }
                    } else if (status.contentEquals("unsuccess")) {
                        loader.cancel();
                        String msg = jsonObject.getString("msg");
                        try {
                            Utils.hideSoftKeyboard(search.this);
                            ShowSnackbar(msg);
                        } catch (Exception e) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loader.cancel();
                    // Unparseable responses show the exception text itself in the snackbar.
                    ShowSnackbar(String.valueOf(e));
                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                ShowSnackbar(anError.toString());
            }
        });
    }

    /**
     * Loads the fall-down layout animation, then has the adapter rebind its items and schedules
     * the animation for the next layout pass. This needs an adapter to be already set on rv, so
     * callers run it right after setAdapter.
     */
    private void runLayoutAnimation(final RecyclerView rv) {
        final Context context = rv.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        rv.setLayoutAnimation(controller);
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();
    }

    /**
     * Builds a long snackbar on cl with a custom body. The built-in text view is hidden, and the
     * inflated snackbar_custom view is inserted at index 0 with the message centred in white.
     */
    public void ShowSnackbar(String msg) {
        Snackbar snack = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        View view = snack.getView();
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) view;
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater ninflater = LayoutInflater.from(getApplicationContext());
        View snackview = ninflater.inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView) snackview.findViewById(R.id.image);
        TextView tv2 = (TextView) snackview.findViewById(R.id.tv);
        tv2.setText(msg);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.WHITE);
        // A left padding of 10 px offsets the custom view inside the snackbar's own layout.
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);
        snack.show();
    }
}
