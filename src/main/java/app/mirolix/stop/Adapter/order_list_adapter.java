/*
 * Backs a RecyclerView of the user's orders, one row per map in the orders list, and handles four
 * row actions. Tapping a row filters the product list by order id into the static detail list and
 * shows it in a details dialog. Cancel fetches cancel reasons into the static reason list, shows
 * the reason dialog, and on submit sends the cancel request. Feedback opens the Feedback screen;
 * reorder calls the server and then opens the cart. Click handlers store the order id and position
 * in the fields oid and pos, which the later submit handler and network callbacks read.
 */
package app.mirolix.stop.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Cart;
import app.mirolix.stop.Activity.Feedback;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.Fragments.orders;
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

public class order_list_adapter extends RecyclerView.Adapter<order_list_adapter.CatViewHolder> {
    private Context mContext;
    /**
     * Line items of the order whose row was last tapped; cleared and refilled on every row tap,
     * then handed to order_detail_adapter for the details dialog.
     */
    public static ArrayList<HashMap<String, String>> detail = new ArrayList<>();
    /**
     * orders_2 has one map per order, read by the keys order_id, order_date, final_amount and
     * order_status_name; product has one map per ordered item, joined to an order by its order_id
     * value. Both are the caller's lists, not copies, and this adapter changes orders_2 on cancel
     * and removal.
     */
    ArrayList<HashMap<String, String>> product, orders_2;
    /**
     * Cancel reasons from the last successful fetch, each map holding "id" and "name"; rebuilt on
     * each fetch, not appended to.
     */
    public static ArrayList<HashMap<String, String>> reason = new ArrayList<>();
    CustomLoader loader;
    SharedPreferences preference;
    AlertDialog dialog;
    AlertDialogrsn rsn_dialog;
    /**
     * Order id and adapter position of the last cancel or reorder tap; kept in fields because the
     * submit button's handler runs later and reads them then.
     */
    String oid;
    int pos;

    /**
     * The lists are stored by reference, so changes the caller makes to them show up here after a
     * notify call.
     */
    public order_list_adapter(Context mContext, ArrayList<HashMap<String, String>> arrylst, ArrayList<HashMap<String, String>> prod) {
        this.mContext = mContext;
        this.orders_2 = arrylst;
        this.product = prod;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new row view gets the default SERIF font replaced and the fonts in its tree
        // replaced before use.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ViewGroup v1 = (ViewGroup) view.getRootView();
        ReplaceFont.replaceFonts(v1);
        // Both dialogs and the loader are rebuilt on every onCreateViewHolder call, and each
        // dialog constructor reassigns its class's static view fields. So dialog and rsn_dialog
        // always match the static rv, close and btn fields set most recently.
        dialog = new AlertDialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        rsn_dialog = new AlertDialogrsn(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        preference = mContext.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        loader = new CustomLoader(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        return new CatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {
        // Each of the four keys read here must be present in the order map; a missing one shows
        // "null" in the concatenated labels.
        holder.id.setText("Order Id- " + orders_2.get(position).get("order_id"));
        holder.date.setText(orders_2.get(position).get("order_date"));
        holder.amount.setText("₹ " + orders_2.get(position).get("final_amount"));
        holder.status.setText(orders_2.get(position).get("order_status_name"));
        // order_status_name must be present in every order map; the match is exact and
        // case-sensitive, so only "Pending" shows the cancel button and only "Cancel" turns the
        // status red. Both are reset first, since a recycled row view keeps its last order's.
        holder.status.setTextColor(mContext.getResources().getColor(R.color.green));
        if (orders_2.get(position).get("order_status_name").toString().contentEquals("Pending")) {
            holder.cancel.setVisibility(View.VISIBLE);
        } else {
            holder.cancel.setVisibility(View.GONE);
            if (orders_2.get(position).get("order_status_name").toString().contentEquals("Cancel")) {
                holder.status.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
        // position is the value captured at bind time and is copied into pos so that cancel_order
        // can update the right order map. Without a connection only a snackbar is shown.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oid = orders_2.get(position).get("order_id").toString();
                pos = position;
                if (Utils.isNetworkConnectedAvail(mContext))
                    getReasons(holder.cancel, holder.status);
                else
                    ShowSnackbar("No Internet Connection.");
            }
        });
        holder.feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order id travels under the extra "o_id". FLAG_ACTIVITY_NEW_TASK lets the
                // start work when mContext is not an Activity.
                Intent i = new Intent(mContext, Feedback.class);
                i.putExtra("o_id", orders_2.get(position).get("order_id"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
        holder.reorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader is shown before the request, and each response and error path in
                // re_order dismisses it.
                oid = orders_2.get(position).get("order_id").toString();
                if (Utils.isNetworkConnectedAvail(mContext)) {
                    loader.show();
                    re_order(oid);
                } else
                    ShowSnackbar("No Internet Connection.");
            }
        });

        // Builds the details list with a linear scan of product. For example, if the tapped
        // order's id is "17" and three product maps carry order_id "17", detail ends up with those
        // three, each copied with five keys. Each product map must have an order_id value.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.show();
                if (detail != null)
                    detail.clear();
                for (int j = 0; j < product.size(); j++) {
                    if (product.get(j).get("order_id").contentEquals(orders_2.get(position).get("order_id"))) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("order_date", product.get(j).get("order_date"));
                        hashMap.put("product_name", product.get(j).get("product_name"));
                        hashMap.put("product_url", product.get(j).get("product_url"));
                        hashMap.put("qty", product.get(j).get("qty"));
                        hashMap.put("final_amount", product.get(j).get("final_amount"));
                        detail.add(hashMap);
                    }
                }
                // The scan is synchronous, so the loader is only up while it runs.
                loader.cancel();
                order_detail_adapter adapter = new order_detail_adapter(mContext, detail);
                // The adapter has to be set before runLayoutAnimation, which calls
                // notifyDataSetChanged on it.
                AlertDialog.rv.setAdapter(adapter);
                runLayoutAnimation(AlertDialog.rv);
                dialog.show();
                // The close listener is attached on every tap, since the static close view may
                // belong to a newer dialog instance than the last one used.
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Builds a GET URL by concatenating string resources, with no query string. A "success" status
     * rebuilds the reason list; any other status does nothing visible. JSON parse errors,
     * including a missing status key, and network errors are shown as snackbars. The cancel button
     * and status views passed in are the tapped row's, captured for the submit handler.
     */
    private void getReasons(final Button cancel, final TextView status) {
        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) + mContext.getString(R.string.AppLogin) +
                mContext.getString(R.string.get_reason_php))
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                // reason is public and static, so it is recreated if something set
                                // it to null; otherwise it is emptied so reasons from earlier
                                // fetches do not pile up.
                                if (reason == null)
                                    reason = new ArrayList<HashMap<String, String>>();
                                else
                                    reason.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("cancel_reason_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // The server field c_reason_id is stored under "id" and name
                                    // under "name", the keys the reason adapter receives.
                                    map.put("id", row.getString("c_reason_id"));
                                    map.put("name", row.getString("name"));
                                    reason.add(map);
                                }
                                // An empty reason array leaves the dialog hidden, so no order can
                                // be cancelled from it.
                                if (reason.size() > 0) {
                                    rsn_dialog.show();
                                    rsn_adapter adapter = new rsn_adapter(mContext, reason);
                                    AlertDialogrsn.rv.setAdapter(adapter);
                                }
                                AlertDialogrsn.close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        rsn_dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowSnackbar(e.toString());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        ShowSnackbar(anError.toString());
                    }
                });
        // The submit listener is attached right away, before the response arrives, and replaces
        // any earlier one on the same static button. It reads oid and pos when pressed, not when
        // attached.
        AlertDialogrsn.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rsn_dialog.dismiss();
                loader.show();
                cancel_order(oid, pos, status, cancel);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows orders_2 only; product may hold any number of entries.
        return orders_2.size();
    }

    /**
     * Sends order_id, the user id from dashboard_frag and the reason id in rsn_adapter's static
     * c_reason_id field as query parameters. On "success" it updates both the row's views and the
     * order map. Any other status only shows the server's msg. The loader is dismissed on the
     * success, non-success, parse-error and network-error paths.
     */
    private void cancel_order(String order_id, final int p, final TextView status, final Button cancel) {
        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) + mContext.getString(R.string.AppLogin) +
                mContext.getString(R.string.order_cancel) + "order_id=" + order_id + "&user_id=" + dashboard_frag.user_id + "&c_reason_id=" + rsn_adapter.c_reason_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String statusValue = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");
                            if (statusValue.contentEquals("success")) {
                                cancel.setVisibility(View.GONE);
                                // Writing "Cancel" back into the map keeps the data in step with
                                // the view. When row p is bound again, onBindViewHolder then hides
                                // the cancel button and colours the status red instead of showing
                                // it as pending.
                                orders_2.get(p).put("order_status_name", "Cancel");
                                status.setText("Cancel");
                                status.setTextColor(mContext.getResources().getColor(R.color.red));
                                // Any exception from showing the snackbar is swallowed, so the
                                // loader.cancel call after it still runs.
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                                loader.cancel();
                            } else {
                                try {
                                    ShowSnackbar(msg);
                                    loader.cancel();
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            ShowSnackbar(e.toString());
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
     * Sends the order id, the society id and the user id from dashboard_frag. A "success" response
     * must also carry cart_count, or the JSONException path runs and no cart screen opens.
     */
    private void re_order(String order_id) {
        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) + mContext.getString(R.string.AppLogin) + mContext.getString(R.string.reorder_php)
                + "order_id=" + order_id + "&society_id=" + dashboard_frag.soc_id + "&user_id=" + dashboard_frag.user_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");
                            if (status.contentEquals("success")) {
                                String cartCount = jsonObject.getString("cart_count");
                                // commit writes synchronously, so the new cart count is stored
                                // before the Cart activity starts and reads preferences.
                                preference.edit().putString("cart_count", cartCount).commit();
                                loader.cancel();
                                Intent main = new Intent(mContext, Cart.class);
                                // The "_from" extra is "order". The start goes through the
                                // application context, which needs FLAG_ACTIVITY_NEW_TASK.
                                main.putExtra("_from", "order").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.getApplicationContext().startActivity(main);
                            } else {
                                try {
                                    ShowSnackbar(msg);
                                    loader.cancel();
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            ShowSnackbar(e.toString());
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
     * Removes the order from the shared list and tells the RecyclerView. The range call makes the
     * rows after the removed one rebind with their new positions. For example, with five orders,
     * removing position 1 gives notifyItemRemoved(1) and notifyItemRangeChanged(1, 4), where 4 is
     * the new total size. position must be within 0 and size minus 1.
     */
    public void removeItem(int position) {
        orders_2.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, orders_2.size());
    }

    public void ShowSnackbar(String msg) {
        // The snackbar is anchored to the static orders.ll view, so that view must be set before
        // any message is shown. Its own text is empty because the message goes in the custom
        // layout.
        Snackbar snackbar1 = Snackbar
                .make(orders.ll, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar1.getView();
        View snackview = LayoutInflater.from(mContext).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        // The inflated custom view is inserted at index 0 of the snackbar's layout, ahead of the
        // default views, and its tv text is centred and white.
        snackBarView.addView(snackview, 0);
        snackbar1.show();
    }

    /**
     * Holds the row's views, found once per inflated row and reused each time the row is bound to
     * another order.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        private TextView id;
        private TextView date;
        private TextView status;
        private TextView amount;
        private LinearLayout ll;
        private Button cancel;
        private RelativeLayout feedback, reorder;
        private ProgressBar smallLoader;

        CatViewHolder(View itemView) {
            super(itemView);
            id = (TextView) itemView.findViewById(R.id.o_id);
            date = (TextView) itemView.findViewById(R.id.date);
            status = (TextView) itemView.findViewById(R.id.status);
            amount = (TextView) itemView.findViewById(R.id.price);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            cancel = (Button) itemView.findViewById(R.id.cancel);
            smallLoader = (ProgressBar) itemView.findViewById(R.id.loaderSmall);
            feedback = (RelativeLayout) itemView.findViewById(R.id.feedback);
            reorder = (RelativeLayout) itemView.findViewById(R.id.reorder);
        }
    }

    /**
     * Full-screen translucent dialog listing an order's items. Its rv and close views are static
     * and reassigned by each constructor call, so they always belong to the most recently built
     * instance.
     */
    public static class AlertDialog extends Dialog {
        LinearLayoutManager linearLayoutManager;
        public static RecyclerView rv;
        public static RelativeLayout close;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_order);
            rv = (RecyclerView) findViewById(R.id.rv);
            close = (RelativeLayout) findViewById(R.id.close_btn);
            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Dialog for choosing a cancel reason, with a submit button. As with AlertDialog, its static
     * rv, close and btn fields point at the most recently constructed instance.
     */
    public static class AlertDialogrsn extends Dialog {
        LinearLayoutManager linearLayoutManager;
        public static RecyclerView rv;
        public static RelativeLayout close;
        public static Button btn;

        public AlertDialogrsn(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_reason);
            rv = (RecyclerView) findViewById(R.id.rv);
            close = (RelativeLayout) findViewById(R.id.close_btn);
            btn = (Button) findViewById(R.id.submit);
            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Loads the fall-down layout animation and calls notifyDataSetChanged so the list lays out
     * again. scheduleLayoutAnimation then makes the animation play on that next layout pass. The
     * RecyclerView must already have an adapter, or getAdapter returns null here.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
