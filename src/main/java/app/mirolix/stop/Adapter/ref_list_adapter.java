/*
 * Shows referral records one row at a time, with point id, type, order id, percentage and amount
 * read from each row's map and given a label prefix. Rows only display data and have no listeners.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter over the list passed to its constructor. It keeps the same list object, so later changes
 * to it show after a notify call.
 */
public class ref_list_adapter extends RecyclerView.Adapter<ref_list_adapter.CatViewHolder> {
    CustomLoader loader;
    ArrayList<HashMap<String, String>> orders;
    private Context mContext;

    public ref_list_adapter(Context mContext, ArrayList<HashMap<String, String>> list) {
        this.mContext = mContext;
        this.orders = list;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View layout = layoutInflater.inflate(R.layout.red_list_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF",
                "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) layout);

        loader = new CustomLoader(mContext, android.R.style.Theme_Translucent_NoTitleBar);

        return new CatViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {

        // Keys must match the ones the list was filled with, including the spelling
        // "ref_pecentage"; a missing key shows up as the text null, such as "order_id- null".
        holder.ref_pid.setText("Referral Point Id- " +orders.get(position).get("ref_point_id"));
        holder.ref_type.setText("ref_type- " + orders.get(position).get("ref_type"));
        holder.order_id.setText("order_id- " + orders.get(position).get("order_id"));
        holder.ref_percent.setText("ref_pecentage- " + orders.get(position).get("ref_pecentage"));
        holder.ref_amount.setText("\u20B9 " + orders.get(position).get("ref_amount"));
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list shows no rows.
        return orders.size();
    }

    /**
     * Holds the row's text views, found once by id in red_list_custom.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        private TextView ref_pid, order_id, ref_type, ref_percent, ref_amount;
        private LinearLayout ll;

        CatViewHolder(View itemView) {
            super(itemView);
            ref_pid = (TextView) itemView.findViewById(R.id.ref_point_id);
            ref_type = (TextView) itemView.findViewById(R.id.ref_type);
            order_id = (TextView) itemView.findViewById(R.id.order_id);
            ref_percent = (TextView) itemView.findViewById(R.id.ref_pecentage);
            ref_amount = (TextView) itemView.findViewById(R.id.price);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
