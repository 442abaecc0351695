package app.mirolix.stop.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for a list of reasons shown as checkboxes, with at most one left checked. The chosen
 * reason's id is published in the static c_reason_id.
 */
public class rsn_adapter extends RecyclerView.Adapter<rsn_adapter.CatViewHolder> {
    CustomLoader loader;
    private Context mContext;
    ArrayList<HashMap<String, String>> detail;
    /**
     * The box checked most recently, and the row position it was checked for. Its tag holds its
     * row position; a recycled box's tag moves to its new row, so the checked row is kept apart.
     */
    private CompoundButton lastCheckedRB = null;
    private int checkedPosition = -1;
    public static String c_reason_id;

    public rsn_adapter(Context mContext, ArrayList<HashMap<String, String>> list) {
        this.mContext = mContext;
        this.detail = list;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View layout = layoutInflater.inflate(R.layout.custom_reason, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF",
                "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) layout);
        loader = new CustomLoader(mContext, android.R.style.Theme_Translucent_NoTitleBar);

        return new CatViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {
        holder.tv.setText(detail.get(position).get("name"));
        // The row position is kept as the tag so the listener can find which reason the box stands
        // for. A recycled box is checked only if its new row is the checked one, and stops being
        // lastCheckedRB when it leaves that row; the old listener is dropped first so that this
        // is not taken for a tap.
        holder.tv.setTag(position);
        holder.tv.setOnCheckedChangeListener(null);
        holder.tv.setChecked(position == checkedPosition);
        if (position == checkedPosition)
            lastCheckedRB = holder.tv;
        else if (holder.tv == lastCheckedRB)
            lastCheckedRB = null;

        holder.tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int currentPosition = (Integer) buttonView.getTag();

                // The first change only records the box. A change on another row unchecks the old
                // box first. That fires this listener again for the old box, but its position
                // still matches lastCheckedRB, so nothing more happens. Unchecking the current box
                // leaves c_reason_id as it was.
                if (lastCheckedRB == null) {
                    lastCheckedRB = buttonView;
                    checkedPosition = currentPosition;
                    c_reason_id = detail.get((Integer) lastCheckedRB.getTag()).get("id").toString();
                } else {
                    if (currentPosition != (Integer) lastCheckedRB.getTag()) {
                        lastCheckedRB.setChecked(false);
                        lastCheckedRB = buttonView;
                        checkedPosition = currentPosition;
                        c_reason_id = detail.get((Integer) lastCheckedRB.getTag()).get("id").toString();

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return detail.size();
    }

    public class CatViewHolder extends RecyclerView.ViewHolder {
        private CheckBox tv;

        CatViewHolder(View itemView) {
            super(itemView);
            tv = (CheckBox) itemView.findViewById(R.id.tv);
        }
    }
}
