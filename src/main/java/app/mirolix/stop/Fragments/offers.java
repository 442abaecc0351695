/*
 * Loads the offers for the user's society and shows them in an animated RecyclerView, with a
 * shimmer placeholder while waiting. onCreateView binds the views and shows the dashboard top menu
 * with search in place of cart. It also sets the title, calls getOffers when a network check
 * passes, and points the shared search button at the search activity. The response listener fills
 * products, then either sets an offer_list_adapter with a fall-down layout animation or shows the
 * empty view. onResume starts the shimmer; the success, unsuccess, parse-error and network-error
 * paths stop it and hide it.
 */
package app.mirolix.stop.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.search;
import app.mirolix.stop.Adapter.offer_list_adapter;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class offers extends Fragment {

    View view;
    RecyclerView rv;
    /**
     * Created per fragment instance; each response clears it before refilling, so the adapter
     * never holds entries from an earlier load.
     */
    ArrayList<HashMap<String, String>> products = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    /**
     * Static, so it holds the view from the most recently created offers fragment and stays
     * reachable after that fragment is destroyed.
     */
    public static LinearLayout cl;
    LinearLayout empty;
    CustomLoader loader;
    /**
     * Captured here so the search click handler uses this activity rather than calling
     * getActivity() at click time.
     */
    Activity context;
    ShimmerFrameLayout mShimmerViewContainer;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.offers, group, false);
        rv=view.findViewById(R.id.rv);
        cl=view.findViewById(R.id.cl);
        empty=view.findViewById(R.id.empty_);
        mShimmerViewContainer =view. findViewById(R.id.shimmer_view_container);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        context=getActivity();
        ((Dashboard)getContext()).top_menu.setVisibility(View.VISIBLE);
        Dashboard.cart.setVisibility(View.GONE);
        Dashboard.search.setVisibility(View.VISIBLE);
        Dashboard.dash_txt.setText("Offers");
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        Boolean  isInternetPresent = Utils.isNetworkConnectedAvail(getContext());
        if (isInternetPresent) {
            getOffers();
        } else {
            ShowSnackbar("No Internet Connection.");
        }
        // Setting the listener on the shared static search button replaces whatever listener was
        // set on it before.
        Dashboard.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context,search.class);
                context.startActivity(i);
            }
        });
        return view;
    }
    /**
     * notifyDataSetChanged followed by scheduleLayoutAnimation makes the items lay out again and
     * play the fall-down animation. getAdapter() must be non-null, so this may only run after
     * setAdapter.
     */
    private void runLayoutAnimation( final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
    private void getOffers() {
        // Five string resources are joined into the endpoint, then user_id and society_id from
        // dashboard_frag's static fields are appended as query parameters.
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) +getString(R.string.AppLogin)+getString(R.string.get_offers)+"?user_id="+ dashboard_frag.user_id+"&society_id="+dashboard_frag.soc_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if (products!=null){
                            products.clear();
                        }
                        try {
                            JSONObject obj =new JSONObject(response.toString());
                            String status = obj.getString("status");
                            // A status other than the two handled here leaves the shimmer running
                            // and nothing shown.
                            if (status.contentEquals("success")) {
                                JSONArray object = obj.getJSONArray("offer_lists");
                                // Every element needs all eight keys. A missing key throws
                                // JSONException and the catch hides the shimmer without setting an
                                // adapter, even though earlier entries are already in products.
                                for (int i = 0; i < object.length(); i++){
                                    JSONObject ob= object.getJSONObject(i);
                                    HashMap<String,String>h=new HashMap<String, String>();
                                    h.put("category_id",ob.getString("category_id"));
                                    h.put("category_name",ob.getString("category_name"));
                                    h.put("product_id",ob.getString("product_id"));
                                    h.put("product_name",ob.getString("product_name"));
                                    h.put("product_url",ob.getString("product_url"));
                                    h.put("unit_name",ob.getString("unit_name"));
                                    h.put("sale_price",ob.getString("sale_price"));
                                    h.put("discount_price",ob.getString("discount_price"));
                                    products.add(h);
                                }
                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                offer_list_adapter adapter=new offer_list_adapter(getContext(),products,"dashboard");
                                rv.setAdapter(adapter);
                                // Runs after setAdapter because runLayoutAnimation reads the
                                // adapter to notify it.
                                runLayoutAnimation(rv);
                            }else
                            if (status.contentEquals("unsuccess")){
                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                // An "unsuccess" response shows the empty view. A success with an
                                // empty array instead sets an adapter with zero items and leaves
                                // the empty view hidden.
                                empty.setVisibility(View.VISIBLE);
                            } } catch (JSONException e) { e.printStackTrace();
                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                // The shimmer is stopped before this check, so it is hidden even
                                // when the fragment is detached. Only the snackbar needs an
                                // attached context.
                                if (!isAdded()) return;
                                ShowSnackbar(e.toString());
                            }
                    }
                    @Override
                    public void onError(ANError anError) {
                        mShimmerViewContainer.stopShimmerAnimation();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        if (!isAdded()) return;
                        ShowSnackbar(anError.toString());
                    }
                });
    }
    /**
     * Hides the built-in snackbar text and adds the custom view at index 0. The snackbar is
     * anchored on Dashboard.cl, not on this fragment's static cl.
     */
    public void ShowSnackbar(String str) {
        Snackbar snackbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView)layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = (ImageView)snackview.findViewById(R.id.image);
        TextView tv = (TextView)snackview.findViewById(R.id.tv);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER); tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0); snackbar.show();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the placeholder animation on every resume, including after returning from the
        // search activity. Only the request callbacks stop it.
        mShimmerViewContainer.startShimmerAnimation();
    }
}
