/*
 * Shows a user's order history inside the Dashboard activity. onCreateView inflates the list
 * layout and adjusts Dashboard's shared top bar, then sends one GET request if a network is
 * available; the query carries ids read from static fields of dashboard_frag. The response
 * callback flattens the JSON into two lists of string maps, with one row per order and one row per
 * ordered product. It passes both lists to order_list_adapter and plays a fall-down animation. A
 * shimmer placeholder runs from onResume until a response, error or parse failure hides it, and
 * failures appear in a custom Snackbar anchored on Dashboard.cl.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.search;
import app.mirolix.stop.Adapter.order_list_adapter;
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

public class orders extends Fragment{
    View view;
    /**
     * Flat list of product rows across all orders; each row carries its order's order_id and
     * order_date, which are its only link back to an entry in order.
     */
    ArrayList<HashMap<String,String>> product =new ArrayList<>();
    /**
     * One map per order, in the order the server lists them.
     */
    ArrayList<HashMap<String,String>> order =new ArrayList<>();
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    LinearLayout empty;
    CustomLoader loader;
    /**
     * Kept so the search button listener can start an activity after onCreateView has returned.
     */
    Activity context;
    ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Static, so it holds the container of whichever instance last ran onCreateView, reachable as
     * orders.ll from other classes.
     */
    public static RelativeLayout ll;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.order_history,container,false);
        rv=view.findViewById(R.id.rv);
        ll=view.findViewById(R.id.cl);
        empty=view.findViewById(R.id.empty_);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        linearLayoutManager=new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        // The host must be Dashboard: the casts that follow throw ClassCastException otherwise.
        // They show the top menu and search button, hide the cart and set the title.
        context=getActivity();

        ((Dashboard)getContext()).top_menu.setVisibility(View.VISIBLE);
        ((Dashboard)getContext()).cart.setVisibility(View.GONE);
        ((Dashboard)getContext()).search.setVisibility(View.VISIBLE);
        ((Dashboard)getContext()).dash_txt.setText("My Orders");


        // The response callback cancels this loader; nothing in this fragment shows it.
        loader =new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        // Without a network no request is sent, so the shimmer started in onResume keeps running
        // and the list stays empty; only the Snackbar reports why.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            getOrderHistory();
        }
        else {
            ShowSnackbar("No Internet Connection.");
        }


        ((Dashboard)getContext()).search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the Activity captured in onCreateView, not the clicked view's context.
                Intent i=new Intent(context, search.class);
                context.startActivity(i);
            }
        });
        return view;
    }

    /**
     * Builds the URL by concatenating five string resources, then appends the ids directly: with
     * user_id 12 and soc_id 3 it ends in "?user_id=12&society_id=3".
     */
    private void getOrderHistory() {

        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+getString(R.string.folder)+ getString(R.string.AppLogin)+getString(R.string.get_myorders)+"?user_id="+ dashboard_frag.user_id +"&society_id="+dashboard_frag.soc_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                  .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loader.cancel();
                        // Clearing both lists first makes each response replace the earlier rows
                        // instead of appending to them.
                        if(product!=null){
                            product.clear();
                        }
                        if(order!=null){
                            order.clear();
                        }
                        try {
                            JSONObject parent=new JSONObject(response.toString());
                            String status= parent.getString("status");
                            // Only "success" and "unsuccess" are handled; any other status leaves
                            // the shimmer running and sets no adapter.
                            if(status.contentEquals("success")) {
                                JSONArray order_history=parent.getJSONArray("order_history");

                                for(int i=0;i<order_history.length();i++){
                                    JSONObject parent1=order_history.getJSONObject(i);
                                    // A missing key throws JSONException to the catch below. Rows
                                    // parsed before it stay in the lists, but no adapter is set.
                                    JSONObject jsonObject=parent1.getJSONObject("order_detail");
                                    JSONArray product_detail=parent1.getJSONArray("product_detail");
                                    HashMap<String,String> maps=new HashMap<>();
                                    maps.put("order_id",jsonObject.getString("order_id"));
                                    maps.put("order_date",jsonObject.getString("order_date"));
                                    maps.put("final_amount",jsonObject.getString("final_amount"));
                                    maps.put("order_status",jsonObject.getString("order_status"));
                                    maps.put("order_status_name",jsonObject.getString("order_status_name"));
                                    order.add(maps);

                                    // Example: two orders with 3 and 1 products give order a size
                                    // of 2 and product a size of 4.
                                    for(int j=0;j<product_detail.length();j++){
                                        JSONObject jsonObject1=product_detail.getJSONObject(j);
                                       HashMap<String,String> maps1=new HashMap<>();
                                       maps1.put("order_id",jsonObject.getString("order_id"));
                                        maps1.put("order_date",jsonObject.getString("order_date"));
                                        maps1.put("product_name",jsonObject1.getString("product_name"));
                                       maps1.put("category_id",jsonObject1.getString("category_id"));
                                       maps1.put("category_name",jsonObject1.getString("category_name"));
                                       maps1.put("product_id",jsonObject1.getString("product_id"));
                                       maps1.put("product_url",jsonObject1.getString("product_url"));
                                       maps1.put("unit_id",jsonObject1.getString("unit_id"));
                                       maps1.put("unit_name",jsonObject1.getString("unit_name"));
                                       maps1.put("sale_price",jsonObject1.getString("sale_price"));
                                       maps1.put("discount_price",jsonObject1.getString("discount_price"));
                                       maps1.put("qty",jsonObject1.getString("qty"));
                                       // This is the product line's amount; it uses the same key
                                       // as the order-level final_amount but sits in a separate
                                       // map.
                                       maps1.put("final_amount",jsonObject1.getString("final_amount"));

                                       product.add(maps1);
                                   }
                                }

                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                // A new adapter is built on each response and receives the two
                                // list fields themselves.
                                order_list_adapter adapter=new order_list_adapter(getContext(),order,product);
                                rv.setAdapter(adapter);
                                // Must follow setAdapter, because runLayoutAnimation calls
                                // getAdapter() on the list.
                                runLayoutAnimation(rv);

                            }
                            else if(status.contentEquals("unsuccess")){
                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                // The empty view appears only for "unsuccess"; the list keeps any
                                // adapter it already had.
                                empty.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            // ShowSnackbar inflates with getContext(), which is null once the
                            // fragment is detached, so the message is skipped then. The shimmer is
                            // still stopped, because the view fields stay set.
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
     * Sets the fall-down controller, forces a relayout with notifyDataSetChanged, then schedules
     * the animation to play on the next layout pass. The controller must be set before scheduling.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }



    /**
     * Creates the Snackbar with empty text on the static Dashboard.cl and hides its built-in text
     * view. It then inserts a custom layout at index 0 that shows the message in white, centred.
     */
    public void ShowSnackbar(String data){
        Snackbar snackbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textview= layout.findViewById(R.id.snackbar_text);
        textview.setVisibility(View.INVISIBLE);
        // Inflating with a null parent means layout params from the custom layout's root are not
        // applied.
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image=snackview.findViewById(R.id.image);

        TextView tv=snackview.findViewById(R.id.tv);
        tv.setText(data);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        // Values are in pixels: 10 on the left and none on the other sides.
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);

        snackbar.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has returned a view, and replaceFonts
        // walks that tree.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Once a response has hidden the container, restarting it animates
        // nothing visible.
        mShimmerViewContainer.startShimmerAnimation();
    }
}
