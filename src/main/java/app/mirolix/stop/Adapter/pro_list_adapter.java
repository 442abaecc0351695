/*
 * Shows a shared list of product maps as rows with name, price, unit, image and a quantity
 * stepper, and lets the user add a product to the cart over HTTP or open its detail screen.
 * onCreateViewHolder inflates each row and also sets the loader, preference and database fields
 * used later. onBindViewHolder fills a row and wires its listeners, and a tap on add passes the
 * stepper value and the product's ids to addToCart. addToCart sends a GET request, stores the
 * returned cart count and pushes it to the dashboard badge, and to the product-list badge as well
 * unless the request tag is "dashboard". Replies and errors reach the user through ShowSnackbar,
 * which attaches to the product-list screen's static layout.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Product_list;
import app.mirolix.stop.Activity.product_detail;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.DB;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The loader and preference fields are assigned only in onCreateViewHolder, so addToCart and its
 * callbacks depend on at least one row having been created, which holds because they start from a
 * row's add button.
 */
public class pro_list_adapter extends RecyclerView.Adapter<pro_list_adapter.CatViewHolder> {
    CustomLoader loader;
    SharedPreferences preference;
    /**
     * Static, so the list stored by the most recently built adapter replaces that of any earlier
     * instance, and every instance binds and counts this one list.
     */
    public static ArrayList<HashMap<String, String>> products;
    private Context mContext;
    /**
     * Tag of the screen that built the adapter. It is forwarded to the detail screen as "_from"
     * and compared with "dashboard" to choose which cart badges to update.
     */
    String request;
    DB db;

    /**
     * The context is used for resources, preferences, Picasso and starting activities; the list
     * reference itself goes into the static field.
     */
    public pro_list_adapter(Context mContext, ArrayList<HashMap<String, String>> list, String request) {
        this.mContext = mContext;
        pro_list_adapter.products = list;
        this.request = request;
    }

    /**
     * Runs for each row the RecyclerView creates, and each call replaces the loader, preference
     * and DB fields, so they always hold the ones made for the latest row.
     */
    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View layout = layoutInflater.inflate(R.layout.product_detail_custom, parent, false);
        loader = new CustomLoader(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // addToCart writes the new cart count into this same preference file.
        preference = mContext.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // The default font replacement runs on every row creation rather than once per adapter.
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF",
                "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) layout);
        db = new DB(mContext);
        return new CatViewHolder(layout);
    }

    /**
     * Each map must hold discount_price and product_url, since toString is called on them; the
     * other keys are shown as they are, and a missing one appears as the text null.
     */
    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {

        holder.name.setText(products.get(position).get("product_name"));
        // The price text is shown exactly as received, with a currency sign in front and no number
        // formatting.
        holder.price.setText("\u20B9 " + products.get(position).get("sale_price"));
        holder.size.setText(products.get(position).get("unit_name"));
        // Only the exact text "0" means no discount, so "0.00" still counts as a discount. With a
        // discount, the sale price is struck through and the discount shows in green. Without one,
        // the discount field is hidden and the strike-through cleared, since a recycled row view
        // keeps what its last product set.
        if (!products.get(position).get("discount_price").toString().contentEquals("0")) {
            holder.disc_price.setText("\u20B9 " + products.get(position).get("discount_price"));
            holder.disc_price.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.disc_price.setVisibility(View.VISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.disc_price.setVisibility(View.INVISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The stepper starts at 1 for each product bound, so a recycled row view does not carry
        // the quantity picked for another product.
        holder.qty.setText("1");
        // The small spinner is hidden only when the image loads; on error the callback does
        // nothing, so the spinner keeps showing.
        Picasso.with(mContext).load(products.get(position).get("product_url").toString())
                .into(holder.prod_img, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.smallLoader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });
        // Connectivity is checked before anything changes. When online, the button is swapped for
        // a spinner before the request, and addToCart's callbacks swap them back; offline, only a
        // message appears.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectedAvail(mContext)) {
                    holder.add.setVisibility(View.INVISIBLE);
                    holder.smallLoader2.setVisibility(View.VISIBLE);
                    // The quantity sent is the stepper's current text, for example "3" after two
                    // taps on plus.
                    String qty = holder.qty.getText().toString();
                    // The ids come from the map at the position captured when this row was bound.
                    addToCart(qty, holder.add, holder.smallLoader2, products.get(position).get("category_id").toString(), products.get(position).get("product_id").toString());
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        // No upper limit. Parsing relies on the text being a whole number, which holds because
        // only "1" and these two handlers write it; "2" becomes "3".
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer m = Integer.valueOf(holder.qty.getText().toString());
                m = m + 1;
                String _m = String.valueOf(m);
                holder.qty.setText(_m);
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer m = Integer.valueOf(holder.qty.getText().toString());
                // The stepper never goes below 1: from 3, taps give 2, then 1, then stay at 1.
                if (m != 1) {
                    m = m - 1;
                    String _m = String.valueOf(m);
                    holder.qty.setText(_m);
                }
            }
        });

        // Tapping the row body opens the detail screen with the product id and the request tag;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, product_detail.class);
                i.putExtra("pid", products.get(position).get("product_id"));
                i.putExtra("_from", request);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
    }

    /**
     * The URL is built by joining string resources with the query parameters user_id and
     * society_id, read from dashboard_frag when called, plus category id, product id and quantity.
     * The reply is parsed as JSON with a "status" field; "success" also needs "cart_count" and
     * "msg", and "unsuccess" needs "msg".
     */
    private void addToCart(String qty, final Button add, final ProgressBar smallLoader2, String cid, String pid) {
        AndroidNetworking.get(mContext.getString(R.string.http)
                + mContext.getString(R.string.server)
                + mContext.getString(R.string.folder)
                + mContext.getString(R.string.AppLogin)
                + mContext.getString(R.string.add_cart)
                + "?user_id=" + dashboard_frag.user_id
                + "&society_id=" + dashboard_frag.soc_id
                + "&category_id=" + cid
                + "&product_id=" + pid
                + "&qty=" + qty
        )
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loader.cancel();
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String status = object.getString("status");
                            String msg;
                            if (status.contentEquals("success")) {
                                String cart_count = object.getString("cart_count");
                                // commit writes synchronously, so the stored count is saved before
                                // the badges change.
                                preference.edit().putString("cart_count", cart_count).commit();
                                // A "dashboard" tag updates only Dashboard.badge; any other tag
                                // updates Product_list.badge2 and Dashboard.badge to the same
                                // count.
                                if (request.contentEquals("dashboard")) {
                                    Dashboard.badge.setText(cart_count);
                                } else {
                                    Product_list.badge2.setText(cart_count);
                                    Dashboard.badge.setText(cart_count);
                                }
                                add.setVisibility(View.VISIBLE);
                                smallLoader2.setVisibility(View.GONE);
                                msg = object.getString("msg");
                                // An exception while showing the message is swallowed; the badges
                                // and the row have already been updated by then.
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                            } else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                add.setVisibility(View.VISIBLE);
                                smallLoader2.setVisibility(View.GONE);
                                msg = object.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks "status", restores the row
                            // like a network failure does.
                            e.printStackTrace();
                            add.setVisibility(View.VISIBLE);
                            smallLoader2.setVisibility(View.GONE);
                            ShowSnackbar(e.toString());
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure restores the row and shows the error's own text as
                        // the message.
                        loader.cancel();
                        add.setVisibility(View.VISIBLE);
                        smallLoader2.setVisibility(View.GONE);
                        ShowSnackbar(anError.toString());
                    }
                });
    }

    /**
     * Counts the static list, so it reflects whichever list the newest adapter stored.
     */
    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Finds the row's views once, by id in product_detail_custom, so binding does not search the
     * view tree again.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        GifImageView bar;
        private TextView name, size, disc_price, price, qty;
        private ImageView prod_img;
        Button add;
        RelativeLayout plus, minus;
        LinearLayout ll;
        ProgressBar smallLoader, smallLoader2;

        CatViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.p_name);
            size = (TextView) itemView.findViewById(R.id.p_size);
            price = (TextView) itemView.findViewById(R.id.p_price);
            disc_price = (TextView) itemView.findViewById(R.id._disc_p_price);
            prod_img = (ImageView) itemView.findViewById(R.id.pro_img);
            smallLoader = (ProgressBar) itemView.findViewById(R.id.loaderSmall);
            smallLoader2 = (ProgressBar) itemView.findViewById(R.id.loaderSmall2);
            add = (Button) itemView.findViewById(R.id.add);
            plus = (RelativeLayout) itemView.findViewById(R.id.plus);
            minus = (RelativeLayout) itemView.findViewById(R.id.minus);
            qty = (TextView) itemView.findViewById(R.id.qty);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    /**
     * Builds a long-lasting Snackbar on Product_list.cl, a static view of the product-list screen,
     * and shows the message in a custom layout, centred in white.
     */
    public void ShowSnackbar(String _msg) {

        Snackbar snackbar = Snackbar.make(Product_list.cl, "", Snackbar.LENGTH_LONG);
//// Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
//// Hide the text
        TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        // The stock text is hidden rather than filled, because the custom view carries the
        // message.
        textView.setVisibility(View.INVISIBLE);
//// Inflate our custom view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the root layout parameters from the XML are not applied
        // until addView.
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
//// Configure the view
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(_msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
//// Add the view to the Snackbar's layout
        layout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view before the Snackbar's existing children.
        layout.addView(snackView, 0);
        snackbar.show();

    }
}
