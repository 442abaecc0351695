/*
 * Shows the items of one order as rows with product name, quantity, final amount in rupees, order
 * date and a Picasso-loaded image whose spinner is hidden once it loads. Rows are read by position
 * from the list given to the constructor, and the row count is that list's size.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class order_detail_adapter extends RecyclerView.Adapter<order_detail_adapter.CatViewHolder> {

    /**
     * The default empty list is replaced by the constructor argument, which is stored by
     * reference.
     */
    ArrayList<HashMap<String, String>> detail = new ArrayList<HashMap<String, String>>();

    public class CatViewHolder extends RecyclerView.ViewHolder {
        private TextView name, qty, amount, date;
        private ImageView img;
        private ProgressBar loaderSmall;

        CatViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.p_name);
            qty = (TextView) v.findViewById(R.id.qty);
            amount = (TextView) v.findViewById(R.id.fAmt);
            date = (TextView) v.findViewById(R.id.date);
            img = (ImageView) v.findViewById(R.id.pro_img);
            loaderSmall = (ProgressBar) v.findViewById(R.id.loaderSmall);
        }
    }

    private Context mContext;
    CustomLoader loader;

    public order_detail_adapter(Context mContext, ArrayList<HashMap<String, String>> detail) {
        this.mContext = mContext;
        this.detail = detail;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);
        // A new loader is made for each created row and replaces the one held before.
        loader = new CustomLoader(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        return new CatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {

        holder.name.setText(detail.get(position).get("product_name"));
        // String concatenation turns a missing key into text, so qty "2" shows "Quantity: 2" and a
        // missing qty shows "Quantity: null".
        holder.qty.setText("Quantity: " + detail.get(position).get("qty"));
        holder.amount.setText("\u20B9 " + detail.get(position).get("final_amount"));
        holder.date.setText(detail.get(position).get("order_date"));

        // product_url is read with toString, so a missing key throws while binding; the spinner is
        // hidden only on a successful load.
        Picasso.with(mContext).load(detail.get(position).get("product_url").toString()).into(holder.img, new Callback() {
            @Override
            public void onSuccess() {
                holder.loaderSmall.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per order item map.
        return detail.size();
    }
}
