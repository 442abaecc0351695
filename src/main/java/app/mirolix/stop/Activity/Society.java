/*
 * Lets the user pick a society: on create it fetches the society list for the stored user id,
 * shows it in a RecyclerView laid out by FlexboxLayoutManager, and filters it live as the search
 * text changes. A shimmer placeholder runs from onResume until the fetch finishes or fails. The
 * launching screen's _from extra and the user id are kept in public static fields, reachable from
 * other classes. Results, empty searches and errors are reported through a custom Snackbar.
 */
package app.mirolix.stop.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Adapter.society_adapter;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Society extends AppCompatActivity {

    /**
     * Read from preferences on create; when none was stored it is null, and string joining then
     * sends the text null in the URL.
     */
    public static String userId;
    public static RelativeLayout rl;
    RecyclerView rv;
    FlexboxLayoutManager layoutManager;
    EditText search;
    /**
     * Full list from the server; society_search holds only the current filter matches.
     */
    ArrayList<HashMap<String, String>> society = new ArrayList<>();
    ArrayList<HashMap<String, String>> society_search = new ArrayList<>();
    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * The _from extra from the launching intent, kept statically for other classes to read.
     */
    public static String _request;
    RelativeLayout back;
    ShimmerFrameLayout mShimmerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        rv = (RecyclerView) findViewById(R.id.rv);
        rl = (RelativeLayout) findViewById(R.id.rl);
        search = (EditText) findViewById(R.id.searchview);
        back = (RelativeLayout) findViewById(R.id.back);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

        Intent intent = getIntent();
        _request = intent.getStringExtra("_from");

        loader = new CustomLoader(Society.this, android.R.style.Theme_Translucent_NoTitleBar);

        layoutManager = new FlexboxLayoutManager(getApplicationContext());
        rv.setLayoutManager(layoutManager);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", null);

        // With no network the list is never fetched, so any later search reports that there is no
        // data to search.
        Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getApplicationContext());
        if (isInternetPresent) {
            getSociety();
        } else {
            ShowSnackbar("No Internet Connection.");
        }

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The match list is emptied before each filter pass, so results from earlier text
                // never pile up.
                society_search.clear();
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Filters society by case-insensitive substring match on the search text and shows the matches
     * in a new adapter. An empty box matches every entry, since every string contains the empty
     * string. Example: ab matches both Abbey Road and Kabul Heights. Before any data has loaded it
     * only shows a message.
     */
    private void search() {
        String text = search.getText().toString();

        if (society.size() > 0) {
            for (int i = 0; i < society.size(); i++) {
                if (containsIgnoreCase(society.get(i).get("society_name").toString(), text)) {
                    HashMap<String, String> _map = new HashMap<>();

                    _map.put("society_id", society.get(i).get("society_id"));
                    _map.put("society_name", society.get(i).get("society_name"));
                    society_search.add(_map);
                }
            }

            // Both branches install the match list, even when empty, so the view always reflects
            // the current text; the empty case also shows a message.
            if (society_search.size() > 0) {
                society_adapter society_adapter = new society_adapter(Society.this, society_search);
                rv.setAdapter(society_adapter);
                society_adapter.notifyDataSetChanged();
                loader.cancel();
            } else {
                society_adapter society_adapter = new society_adapter(Society.this, society_search);
                rv.setAdapter(society_adapter);
                society_adapter.notifyDataSetChanged();
                ShowSnackbar("No result found.");
                loader.cancel();
            }
        } else {
            ShowSnackbar("No data to search.");
        }

    }

    /**
     * Lower-cases both strings with the default locale before calling contains; a null argument
     * throws.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        return str.toLowerCase().contains(searchStr.toLowerCase());
    }

    /**
     * Fetches the societies for userId and appends each one to society without clearing it first.
     * The shimmer is hidden and the list shown only when at least one society arrives; a
     * successful reply with an empty array leaves the shimmer running.
     */
    private void getSociety() {

        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.get_society) + "?user_id=" + userId)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");

                            if (status.contentEquals("success")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("society_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    HashMap<String, String> _map = new HashMap<>();
                                    _map.put("society_id", obj.getString("society_id"));
                                    _map.put("society_name", obj.getString("society_name"));
                                    society.add(_map);
                                }

                                if (society.size() > 0) {

                                    mShimmerViewContainer.stopShimmerAnimation();
                                    mShimmerViewContainer.setVisibility(View.GONE);
                                    run_adapter();
                                }
                            } else if (status.contentEquals("unsuccess")) {
                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                String msg = jsonObject.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            ShowSnackbar(String.valueOf(e));
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        mShimmerViewContainer.stopShimmerAnimation();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        ShowSnackbar(String.valueOf(anError));
                    }
                });
    }

    /**
     * Shows the full unfiltered list in a new adapter.
     */
    public void run_adapter() {
        society_adapter society_adapter = new society_adapter(Society.this, society);
        rv.setAdapter(society_adapter);
        society_adapter.notifyDataSetChanged();
    }

    /**
     * Same custom Snackbar as elsewhere in the app, anchored on rl.
     */
    public void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tvs = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but only the fetch callbacks stop it, so after a load it restarts
        // on a container that is already gone from view.
        mShimmerViewContainer.startShimmerAnimation();
    }
}
