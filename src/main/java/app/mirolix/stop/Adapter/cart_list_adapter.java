/*
 * Shows the cart as editable rows and keeps the cart screen's totals in step with a server. Plus
 * and minus taps read the quantity from the row's text, change it by one and hand it to
 * update_cart, which sends a GET with user, society, category, product and the new quantity. On a
 * "success" reply it writes the quantity and line total back into the shared maps, removes the row
 * at quantity zero, recomputes the sum with grandTotal and resets any applied coupon. The list is
 * a static field, and Cart, Dashboard, Product_list and dashboard_frag statics are read and
 * written directly.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Cart;
import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Product_list;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.DB;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.transparent_bg;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class cart_list_adapter extends RecyclerView.Adapter<cart_list_adapter.CatViewHolder> {
    private Context mContext;
    /**
     * Static, so constructing another adapter replaces the list that every instance reads; each
     * map holds "product_name", "sale_price", "discount_price", "final_amount", "qty",
     * "category_id" and "product_id" as strings.
     */
    public static ArrayList<HashMap<String, String>> products;
    DB db;
    CustomLoader loader;
    transparent_bg transparentBg;

    SharedPreferences preference;

    public class CatViewHolder extends RecyclerView.ViewHolder {

        private TextView name, price, qty, total, disc_price;
        LinearLayout parentll;
        ProgressBar smallLoader;
        RelativeLayout plus, minus;
        GifImageView loader_bar;

        CatViewHolder(View view) {

            super(view);

            name = (TextView) view.findViewById(R.id.p_name);
            price = (TextView) view.findViewById(R.id.p_price);
            disc_price=(TextView)view.findViewById(R.id.disc_price);
            total = (TextView) view.findViewById(R.id.total);
            parentll = (LinearLayout) view.findViewById(R.id.parent);
            smallLoader = (ProgressBar) view.findViewById(R.id.loaderSmall);
            plus = (RelativeLayout) view.findViewById(R.id.plus);
            minus = (RelativeLayout) view.findViewById(R.id.minus);
            qty = (TextView) view.findViewById(R.id.qty);
            loader_bar = (GifImageView) view.findViewById(R.id.bar);
        }
    }


    public cart_list_adapter(Context mContext, ArrayList<HashMap<String, String>> products) {
        this.mContext = mContext;
        this.products = products;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_custom, parent, false);

        // Recreated for each new row view; the fields keep the latest ones, and clicks and server
        // replies use whatever the fields hold at that moment.
        loader = new CustomLoader(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        transparentBg = new transparent_bg(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        // Preferences and DB come from the adapter's own context; the preference file receives
        // "cart_count" after each successful update.
        preference = mContext.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        db = new DB(mContext);

        return new CatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {

        holder.name.setText(products.get(position).get("product_name"));
        holder.price.setText("₹ " + products.get(position).get("sale_price"));
        holder.total.setText("₹ " + products.get(position).get("final_amount"));
        holder.qty.setText(products.get(position).get("qty"));
        // show the discounted price and strike through the sale price when a discount is set;
        // otherwise hide it and clear the strike-through a recycled row view may still carry
        if(!products.get(position).get("discount_price").toString().contentEquals("0.00")){
         holder.disc_price.setText("₹ "+products.get(position).get("discount_price"));
         holder.disc_price.setTextColor(mContext.getResources().getColor(R.color.green));
         holder.disc_price.setVisibility(View.VISIBLE);
         // OR sets only the strike-through bit and keeps the other paint flags; the else branch
         // clears just that bit with AND NOT, since a recycled row view may still have it set.
         holder.price.setPaintFlags(holder.price.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

        }
        else{
            holder.disc_price.setVisibility(View.INVISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.loader_bar.setVisibility(View.VISIBLE);
                // The quantity is parsed from the row's text, which update_cart sets after each
                // successful change; text that is not a number throws NumberFormatException.
                Integer qty = Integer.parseInt(holder.qty.getText().toString());
                Integer new_q = qty + 1;
                transparentBg.show();
                // The position captured at bind time is what the reply handler later uses to index
                // products and to remove the row.
                update_cart(holder.loader_bar, position, holder.qty, holder.total,
                        products.get(position).get("category_id"), products.get(position).get("product_id"), new_q);

            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.loader_bar.setVisibility(View.VISIBLE);
                Integer qty = Integer.parseInt(holder.qty.getText().toString());
                // Both branches send qty - 1; with quantity 1 that is 0, which the success handler
                // turns into removing the row instead of updating it.
                if (qty != 1) {
                    Integer new_q = qty - 1;
                    transparentBg.show();
                    update_cart(holder.loader_bar, position, holder.qty, holder.total, products.get(position).get("category_id"),
                            products.get(position).get("product_id"), new_q);
                } else if (qty == 1) {
                    transparentBg.show();
                    Integer new_q = qty - 1;
                    update_cart(holder.loader_bar, position, holder.qty, holder.total, products.get(position).get("category_id"),
                            products.get(position).get("product_id"), new_q);

                }

            }
        });

        // The screen totals are refreshed only when the last position is bound; grandTotal then
        // sums every row's "final_amount", for example 40.5 and 59.5 give 100.0.
        if (position == products.size() - 1) {
            float tot = grandTotal();
            Cart.final_amount = String.valueOf(tot);
            Cart.tot_amt.setText("₹ " + String.valueOf(tot));
            Cart.fin_amt.setText("₹ " + String.valueOf(tot));

        }


    }

    /**
     * Adds each map's "final_amount" as a float; an empty list gives 0.0 and an unparsable amount
     * throws NumberFormatException. Example: "120.00" and "35.50" give 155.5, which String.valueOf
     * shows as "155.5".
     */
    private float grandTotal() {
        float tot = 0;
        for (int i = 0; i < products.size(); i++) {
            float amt = Float.parseFloat(products.get(i).get("final_amount").toString());
            tot = tot + amt;
        }
        return tot;
    }

    /**
     * Removes the map from the shared static list, then reports the removal and a change from that
     * position onward, so later rows are rebound with their shifted positions.
     */
    public void removeItem(int position) {
        products.remove(position); // remove the item from dataset
        notifyItemRemoved(position); // notify the adapter about the removed item
        notifyItemRangeChanged(position, products.size());

    }

    /**
     * The URL is built from string resources plus the user and society ids held statically by
     * dashboard_frag, with the category, product and new quantity appended as query parameters.
     */
    private void update_cart(final GifImageView loader_bar, final int position, final TextView qty, final TextView total, final String cat_id,
                             final String product_id, final int new_q) {


        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) + mContext.getString(R.string.AppLogin) + mContext.getString(R.string.update_cart) + "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id + "&category_id=" + cat_id + "&product_id=" + product_id + "&qty=" + new_q)

                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A missing "status", "cart_count", "total_amount" or "msg" key throws
                            // JSONException and ends in the catch below.
                            JSONObject resp = new JSONObject(response.toString());
                            String status = resp.getString("status");
                            if (status.contentEquals("success")) {

                                // The map's qty is changed before any view, so a later rebind
                                // shows the quantity the server accepted.
                                products.get(position).put("qty", String.valueOf(new_q));
                                final String count = resp.getString("cart_count");
                                // commit() writes synchronously, so the stored count is saved
                                // before the badges and apply control below are changed.
                                preference.edit().putString("cart_count", count).commit();
                                // A cart count of "0" hides Cart.apply; any other count shows it.
                                if (count.contentEquals("0")) {
                                    Cart.apply.setVisibility(View.INVISIBLE);
                                } else {
                                    Cart.apply.setVisibility(View.VISIBLE);
                                }
                                // The badge that changes depends on Cart.request_from: "dashboard"
                                // updates Dashboard's badge, "order" updates none, and any other
                                // value updates Product_list's.
                                if (Cart.request_from.contentEquals("dashboard")) {
                                    Dashboard.badge.setText(count);
                                } else if (!Cart.request_from.contentEquals("order")) {
                                    Product_list.badge2.setText(count);
                                }
                                transparentBg.cancel();
                                loader_bar.setVisibility(View.INVISIBLE);
                                // At zero the row is removed and "total_amount" is not read;
                                // otherwise the server's line total replaces the row text and the
                                // map's "final_amount".
                                if(new_q==0){
                                    removeItem(position);
                                }
                                else {
                                    String tot = resp.getString("total_amount");
                                    qty.setText(String.valueOf(new_q));
                                    total.setText("₹ " + tot);
                                    products.get(position).put("final_amount",tot);
                                }

                                // Recomputed after the map change or removal, so a removed row no
                                // longer counts; with no rows left every total shows 0.0.
                                float tota = grandTotal();
                                Cart.tot_amt.setText("₹ " + String.valueOf(tota));
                                Cart.fin_amt.setText("₹ " + String.valueOf(tota));
                                Cart.final_amount = String.valueOf(tota);
                                // a changed cart invalidates an applied coupon
                                if(Cart.coupon_applied.contentEquals("yes")){
                                    Cart.coupon_applied="no";
                                    Cart.apply.setClickable(true);
                                    Cart.img_icon.setImageResource(R.drawable.offer);
                                    Cart.coupon_tv.setText("Apply Coupon");
                                    Cart.price_tv.setText(" ");
                                    Cart.code_disc.setVisibility(View.GONE);
                                    Cart.savings.setVisibility(View.GONE);
                                }

                            } else if (status.contentEquals("unsuccess")) {
                                // An "unsuccess" reply leaves the quantity, maps and totals
                                // unchanged and shows the server's msg.
                                transparentBg.cancel();
                                loader_bar.setVisibility(View.INVISIBLE);
                                String msg = resp.getString("msg");
                                // Any exception thrown while showing the message is caught and
                                // dropped, so the reply handler still returns normally.
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed reply or missing key hides the overlay and row loader
                            // like a network failure does.
                            e.printStackTrace();
                            transparentBg.cancel();
                            loader_bar.setVisibility(View.INVISIBLE);
                            ShowSnackbar(e.toString());
                        }
                    }


                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP failure changes no data; it hides the overlay and row
                        // loader and shows the error's text.
                        transparentBg.cancel();
                        loader_bar.setVisibility(View.INVISIBLE);
                        ShowSnackbar(error.toString());
                    }
                });
    }


    @Override
    public int getItemCount() {
        // Read from the static list, so rows removed by update_cart stop counting as soon as they
        // are removed.
        return products.size();
    }

    public void ShowSnackbar(String msg) {

        // Anchored on the cart screen that this adapter lists, through its static total view. The
        // default text is hidden and a custom layout is inserted at index 0 in its place.
        final Snackbar snackbar = Snackbar.make(Cart.tot_amt, "", Snackbar.LENGTH_LONG);

        //Getting the snackbar view
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();

        //Getting the TextView of the Snackbar
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view
        View snackView = LayoutInflater.from(mContext).inflate(R.layout.snackbar_custom, null);
        //Get the views
        ImageView imageViewAction = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        // Set the views
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        // Add the view to the Snackbar's layout
        snackbarView.setPadding(10, 0, 0, 0);
        snackbarView.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();
    }
}
