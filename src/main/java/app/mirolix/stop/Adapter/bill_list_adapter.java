/*
 * Binds a list of product maps to bill rows, one row per map, showing name, quantity and a price.
 * A row shows "discount_price" unless that value is exactly the text "0.00", in which case it
 * shows "sale_price"; either way the value gets a currency prefix. The adapter keeps a reference
 * to the caller's list rather than a copy, so changes the caller makes appear after the caller
 * notifies the adapter.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mirolix.stop.R;
import app.mirolix.stop.classes.ReplaceFont;

import java.util.ArrayList;
import java.util.HashMap;

public class bill_list_adapter extends RecyclerView.Adapter<bill_list_adapter.CatViewHolder> {
    private Context mContext;
    /**
     * Each map is one bill line, read on every bind by the keys "product_name", "qty",
     * "discount_price" and "sale_price"; a missing "discount_price" makes bind throw when
     * toString() is called on null.
     */
    ArrayList<HashMap<String, String>> products;


    public class CatViewHolder extends RecyclerView.ViewHolder {

        private TextView name, price, qty;

        CatViewHolder(View view) {

            super(view);

            name = (TextView) view.findViewById(R.id.pname);
            price = (TextView) view.findViewById(R.id.price);
            qty = (TextView) view.findViewById(R.id.unit);
        }
    }


    public bill_list_adapter(Context mContext, ArrayList<HashMap<String, String>> products) {
        this.mContext = mContext;
        this.products=products;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_custom, parent, false);

        // The font calls run inside onCreateViewHolder, so they happen once for each new row view
        // and are not repeated when a recycled view is rebound.
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);


        return new CatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {

        holder.name.setText(products.get(position).get("product_name"));
        holder.qty.setText(products.get(position).get("qty"));

        // show the discounted price when one is set, otherwise the sale price
        if(!products.get(position).get("discount_price").toString().contentEquals("0.00")){
            holder.price.setText("₹ "+products.get(position).get("discount_price"));
        }
        else{
            holder.price.setText("₹ "+products.get(position).get("sale_price"));
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so an empty list shows no rows.
        return products.size();
    }



}
