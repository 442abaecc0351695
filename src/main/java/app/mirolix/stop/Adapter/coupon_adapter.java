/*
 * Lists coupons as rows showing "coupon_code" and "coupon_desc". Tapping a row's apply text copies
 * the shown code into Cart.AlertDialog2.promo, and nothing is sent to a server from here. The list
 * is a static field, so constructing another adapter replaces the list that every instance reads.
 * ShowSnackbar builds a message bar anchored on Product_list.cl, with a custom layout shown in
 * place of the default text.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.mirolix.stop.Activity.Cart;
import app.mirolix.stop.Activity.Product_list;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.DB;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.transparent_bg;

import java.util.ArrayList;
import java.util.HashMap;

public class coupon_adapter extends RecyclerView.Adapter<coupon_adapter.CatViewHolder> {
    private Context mContext;
    /**
     * Each map is one coupon holding "coupon_code" and "coupon_desc" strings; it is read on every
     * bind.
     */
    public static ArrayList<HashMap<String, String>> products;
    DB db;
    CustomLoader loader;
    transparent_bg transparentBg;

    SharedPreferences preference;

    public class CatViewHolder extends RecyclerView.ViewHolder {

        private TextView apply, c_code,desc;

        CatViewHolder(View view) {

            super(view);
            apply = (TextView) view.findViewById(R.id.apply);
            c_code = (TextView) view.findViewById(R.id.ccode);
            desc = (TextView) view.findViewById(R.id.desc);


        }
    }


    public coupon_adapter(Context mContext, ArrayList<HashMap<String, String>> products) {
        this.mContext = mContext;
        this.products = products;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_custom, parent, false);

        // Recreated for each new row view, with the fields keeping the latest ones; preferences
        // and DB come from the adapter's own context.
        loader = new CustomLoader(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        transparentBg = new transparent_bg(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        preference = mContext.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        db = new DB(mContext);

        return new CatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {

        holder.c_code.setText(products.get(position).get("coupon_code"));
        holder.desc.setText(products.get(position).get("coupon_desc"));
        holder.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read from the row's TextView, which bind filled from "coupon_code",
                // so the copied text matches what the row shows.
                Cart.AlertDialog2.promo.setText(holder.c_code.getText().toString());

            }
        });
    }



    @Override
    public int getItemCount() {
        return products.size();
    }

    public void ShowSnackbar(String msg) {

        // Snackbar.make looks for its parent by walking up from Product_list.cl, so the bar
        // appears within that screen's layout.
        final Snackbar snackbar = Snackbar.make(Product_list.cl, "", Snackbar.LENGTH_LONG);

        //Getting the snackbar view
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();

        //Getting the TextView of the Snackbar
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        // The built-in text is hidden but left in place; the custom view inserted at index 0
        // carries msg instead.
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
