/*
 * Lists products, each row showing name, unit, price with an optional discounted price, an image,
 * a quantity stepper and an add button. The add button sends the stepper value to the server's
 * add-to-cart endpoint as a GET request; on a "success" reply the returned cart count is saved in
 * shared preferences and written to the dashboard badge and, unless the adapter's request string
 * is "dashboard", the product list badge too. Replies and failures are reported in a custom
 * snackbar anchored on offers.cl. Tapping the row body opens product_detail. addToCart depends on
 * loader and preference, which are set only in onCreateViewHolder, so a row must have been created
 * first.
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
import app.mirolix.stop.Fragments.offers;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.DB;
import app.mirolix.stop.classes.ReplaceFont;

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

public class offer_list_adapter extends RecyclerView.Adapter<offer_list_adapter.CatViewHolder> {

    /**
     * Each adapter keeps the list it was built with.
     */
    public ArrayList<HashMap<String, String>> products;

    /**
     * Views of one product row; the add, plus, minus and ll listeners are replaced on every bind,
     * so each holds the position of the product last bound to the row.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        private TextView name, size, price, qty, disc_price;
        private ImageView prod_img;
        ProgressBar smallLoader, smallLoader2;
        Button add;
        RelativeLayout plus, minus;
        GifImageView bar;
        LinearLayout ll;

        CatViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.p_name);
            size = (TextView) v.findViewById(R.id.p_size);
            price = (TextView) v.findViewById(R.id.p_price);
            disc_price = (TextView) v.findViewById(R.id._disc_p_price);
            prod_img = (ImageView) v.findViewById(R.id.pro_img);
            smallLoader = (ProgressBar) v.findViewById(R.id.loaderSmall);
            smallLoader2 = (ProgressBar) v.findViewById(R.id.loaderSmall2);
            add = (Button) v.findViewById(R.id.add);
            plus = (RelativeLayout) v.findViewById(R.id.plus);
            minus = (RelativeLayout) v.findViewById(R.id.minus);
            qty = (TextView) v.findViewById(R.id.qty);
            ll = (LinearLayout) v.findViewById(R.id.ll);
        }
    }

    /**
     * Shared by all rows; loader, preference and db are reassigned on each onCreateViewHolder, so
     * the instances from the most recently created row are the ones in use.
     */
    private Context mContext;
    CustomLoader loader;
    /**
     * Origin tag: "dashboard" limits which badges addToCart updates, and the same string goes to
     * product_detail as "_from".
     */
    String request;
    DB db;
    SharedPreferences preference;

    /**
     * The products list is stored by reference; getItemCount reads its current size.
     */
    public offer_list_adapter(Context mContext, ArrayList<HashMap<String, String>> products, String r) {
        this.mContext = mContext;
        this.products = products;
        this.request = r;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_detail_custom, parent, false);
        loader = new CustomLoader(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // The cart count from a successful add is saved here under "cart_count".
        preference = mContext.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);
        db = new DB(mContext);
        return new CatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {
        // Each map needs product_name, sale_price, unit_name, discount_price and product_url at
        // bind time; discount_price and product_url are read with toString, so a missing key
        // throws here, while category_id and product_id are read only on taps.
        holder.name.setText(products.get(position).get("product_name"));
        // The rupee sign and a space come before the value, so "120" shows as "₹ 120".
        holder.price.setText("\u20B9 " + products.get(position).get("sale_price"));
        holder.size.setText(products.get(position).get("unit_name"));
        // Only the exact string "0" hides the discount and clears the strike-through. Any other
        // value shows the discounted price and strikes through the sale price. Both are set either
        // way, since a recycled row view keeps what its last product set.
        if (products.get(position).get("discount_price").toString().contentEquals("0")) {
            holder.disc_price.setVisibility(View.INVISIBLE);
            // AND with the inverted flag clears only the strike-through and keeps the other paint
            // flags.
            holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.disc_price.setText("\u20B9 " + products.get(position).get("discount_price"));
            holder.disc_price.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.disc_price.setVisibility(View.VISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The stepper starts at 1 for each product bound, so a recycled row view does not carry
        // the quantity picked for another product.
        holder.qty.setText("1");

        // The row's image spinner is hidden only when Picasso reports success.
        Picasso.with(mContext).load(products.get(position).get("product_url").toString()).into(holder.prod_img, new Callback() {
            @Override
            public void onSuccess() {
                holder.smallLoader.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden and the spinner shown while the request is pending. A
                // "success" or "unsuccess" reply, a malformed one or a failure restores them.
                holder.add.setVisibility(View.INVISIBLE);
                holder.smallLoader2.setVisibility(View.VISIBLE);
                // The quantity is read from the stepper at tap time, so it includes any plus or
                // minus presses made since the last bind.
                String qty = holder.qty.getText().toString();
                // category_id and product_id are read with toString, so a map missing either key
                // throws when the button is tapped.
                addToCart(qty, holder.add, holder.smallLoader2, products.get(position).get("category_id").toString(), products.get(position).get("product_id").toString());
            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text only ever holds numbers this adapter sets, so parseInt succeeds; "3"
                // becomes "4", and there is no upper limit.
                Integer qty = Integer.parseInt(holder.qty.getText().toString());
                Integer qty_Value = qty + 1;
                holder.qty.setText(String.valueOf(qty_Value));
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer qty = Integer.parseInt(holder.qty.getText().toString());
                // Keeps the floor at 1: "2" becomes "1", and "1" stays "1".
                if (qty != 1) {
                    Integer qty_Value = qty - 1;
                    holder.qty.setText(String.valueOf(qty_Value));
                }
            }
        });

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, product_detail.class);
                // product_detail gets the product id as "pid" and the origin as "_from".
                intent.putExtra("pid", products.get(position).get("product_id"));
                intent.putExtra("_from", request);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * add and smallLoader2 are the tapped row's views, passed in so the callbacks restore that
     * row. The URL is built from string resources for scheme, server, folder and path, followed by
     * query parameters whose user and society ids come from static fields of dashboard_frag.
     */
    private void addToCart(String qty, final Button add, final ProgressBar smallLoader2, String cat_id, String product_id) {
        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) + mContext.getString(R.string.AppLogin) + mContext.getString(R.string.add_cart) + "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id + "&category_id=" + cat_id + "&product_id=" + product_id + "&qty=" + qty)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loader.cancel();
                        try {
                            // The reply must be a JSON object with a "status" key; otherwise
                            // JSONException is caught below.
                            JSONObject j = new JSONObject(response.toString());
                            String status = j.getString("status");
                            // Only "success" updates the badges. Both "success" and "unsuccess"
                            // restore the button and spinner and show the message.
                            if (status.contentEquals("success")) {
                                // The count is kept as a string, and commit writes it to
                                // preferences synchronously before the badges are set.
                                String cartCount = j.getString("cart_count");
                                preference.edit().putString("cart_count", cartCount).commit();
                                // A "dashboard" origin updates Dashboard.badge only; any other
                                // origin updates Product_list.badge2 and Dashboard.badge, so both
                                // static badges must be set then.
                                if (request.contentEquals("dashboard")) {
                                    Dashboard.badge.setText(cartCount);
                                } else {
                                    Product_list.badge2.setText(cartCount);
                                    Dashboard.badge.setText(cartCount);
                                }
                                add.setVisibility(View.VISIBLE);
                                smallLoader2.setVisibility(View.GONE);
                                // Errors while showing the snackbar are caught and ignored, so the
                                // row, already restored, stays usable.
                                String msg = j.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                            } else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                add.setVisibility(View.VISIBLE);
                                smallLoader2.setVisibility(View.GONE);
                                String msg = j.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                            // On malformed JSON or a missing key, the row is restored like on a
                            // network failure.
                            e.printStackTrace();
                            add.setVisibility(View.VISIBLE);
                            smallLoader2.setVisibility(View.GONE);
                            ShowSnackbar(e.toString());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error the row is restored and the error text is
                        // shown.
                        loader.cancel();
                        add.setVisibility(View.VISIBLE);
                        smallLoader2.setVisibility(View.GONE);
                        ShowSnackbar(anError.toString());
                    }
                });
    }

    @Override
    public int getItemCount() {
        // One row per product map.
        return products.size();
    }

    /**
     * Makes a long snackbar anchored on offers.cl with empty text, hides the built-in text view
     * and inserts the snackbar_custom layout at index 0, with the message centered in white;
     * offers.cl must be set, because Snackbar.make needs a view.
     */
    public void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(offers.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Inflated with a null root, so its layout parameters come from addView when it is added
        // to the snackbar layout.
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // Only the left padding is set, to 10 pixels; the other sides become 0.
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
}
