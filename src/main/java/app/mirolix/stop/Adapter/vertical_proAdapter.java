/*
 * Shows categories as rows, each with a heading and a container of subcategory tiles. Binding a
 * row reads that category's subcategories from the local DB into the static subcategory list, then
 * builds one tile per entry with a Picasso image and a caption. Tapping a tile when the network is
 * available requests that subcategory's products and fills the static products list. It also saves
 * the cart count and a banner list, updates Dashboard.badge and opens Product_list. The three
 * lists are public static, so they outlive the adapter and hold the data of the latest adapter,
 * bind or request.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.Product_list;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vertical_proAdapter extends RecyclerView.Adapter<vertical_proAdapter.CatViewHolder> {
    private Context mContext;
    /**
     * Static, so each new adapter replaces the list seen by every instance. getItemCount and
     * onBindViewHolder read whichever list was set last.
     */
    public static ArrayList<HashMap<String, String>> cat;
    /**
     * Scratch list refilled by get_subcat on every bind and read by setAdapter immediately after,
     * both on the thread that binds rows.
     */
    public static ArrayList<HashMap<String, String>> subcategory = new ArrayList<HashMap<String, String>>();
    /**
     * Filled by get_product_lists before Product_list starts. Since each reply clears it, it holds
     * only the last requested subcategory's products.
     */
    public static ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
    CustomLoader loader;
    DB db;
    SharedPreferences preference;

    public vertical_proAdapter(Context context, ArrayList<HashMap<String, String>> src) {
        this.mContext = context;
        cat = src;
    }

    /**
     * Holds the row's heading and the container whose tiles are emptied and rebuilt on every bind.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        private TextView heading;
        public LinearLayout rll;

        CatViewHolder(View itemView) {
            super(itemView);
            heading = (TextView) itemView.findViewById(R.id.heading);
            rll = (LinearLayout) itemView.findViewById(R.id.container);

        }

    }

    @Override
    public CatViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // inflate the item layout
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_cstom_vertical, parent, false);

        // Like the loader, db and preference are re-created in each onCreateViewHolder, so the
        // fields always point at the newest instances.
        loader=new CustomLoader(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preference = mContext.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ViewGroup root = (ViewGroup) itemView;
        ReplaceFont.replaceFonts(root);
        // get_subcat queries db during binding, and a holder is always created before it is bound,
        // so db is set by then.
        db=new DB(mContext);
        CatViewHolder viewHolder = new CatViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CatViewHolder holder, int position) {
        holder.heading.setText(cat.get(position).get("category_name"));
        // Integer.parseInt throws NumberFormatException during binding if category_id is missing
        // or not numeric.
        get_subcat(Integer.parseInt(cat.get(position).get("category_id")),holder.rll,position);
    }

    private void get_subcat(int c_id, LinearLayout ll, int pos) {

        // The shared list is cleared on each bind, so it holds only the subcategories of the
        // category bound most recently. setAdapter reads it straight after. The row's tiles are
        // cleared too, since a recycled row view still holds those of its last category.
        subcategory.clear();
        ll.removeAllViews();
        // Selects every subcategory row whose s_category_id equals c_id, with the int placed
        // directly into the SQL text.
        String selectQuery = " SELECT * FROM " + DB.Table.Name.subcategory + " WHERE " + DB.Table.Name.s_category_id.toString() + " = " + c_id;
        Cursor cursor = db.findCursor(selectQuery, null);
        // The first moveToNext lands on row 0, and the loop then reads getCount rows, advancing
        // after each one. With 3 rows it reads positions 0, 1 and 2, and the last moveToNext steps
        // past the end.
        if (cursor != null && cursor.moveToNext()) {

            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("category_id", cursor.getString(cursor.getColumnIndex(DB.Table.Name.s_category_id.toString())));
                map.put("subcategory_id", cursor.getString(cursor.getColumnIndex(DB.Table.Name.subcategory_id.toString())));
                map.put("subcategory_name", cursor.getString(cursor.getColumnIndex(DB.Table.Name.subcategory_name.toString())));
                map.put("subcategory_url", cursor.getString(cursor.getColumnIndex(DB.Table.Name.subcategory_url.toString())));
                subcategory.add(map);
                cursor.moveToNext();


            }

        }
        cursor.close();

        // A category without subcategories gets an empty row and a "Data not found." message each
        // time that row is bound.
        if (subcategory.size() > 0) {
            setAdapter(ll, c_id, pos);

        } else {
            ShowSnackbar("Data not found.");
        }
    }

    @Override
    public int getItemCount() {
        return cat.size();
    }

    /**
     * Builds one tile per subcategory entry as a vertical LinearLayout of _70sdp by _100sdp with
     * _6sdp side margins. Each tile holds a shadowed box with the image and a caption below it.
     */
    private void setAdapter(LinearLayout ll, final int c_id, final int pos) {

        for (int j = 0; j < subcategory.size(); j++) {
            String val = subcategory.get(j).get("subcategory_name").toString();
            String id = subcategory.get(j).get("subcategory_id").toString();
            final LinearLayout l = new LinearLayout(mContext);
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen._6sdp);
            int tileWidth = mContext.getResources().getDimensionPixelSize(R.dimen._70sdp);
            int tileHeight = mContext.getResources().getDimensionPixelSize(R.dimen._100sdp);
            l.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(tileWidth, tileHeight);
            lparams1.setMargins(margin, 0, margin, 0);

            l.setLayoutParams(lparams1);
            // The tag keeps the subcategory id on the view, so the click handler reads it back
            // from l instead of from the loop.
            l.setTag(id);
            ll.addView(l);
            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = l.getTag().toString();


                    // Without a connection, no request is made and the loader is not shown.
                    if (Utils.isNetworkConnectedAvail(mContext)) {
                        loader.show();
                        // c_id is this row's category, captured as final, and later passed to
                        // Product_list as "cat_id".
                        get_product_lists(id, c_id);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }


                }
            });

            LinearLayout lr = new LinearLayout(mContext);
            // The box is as tall as the tile is wide (_70sdp), which leaves the rest of the
            // _100sdp tile for the caption added below it.
            int boxHeight = mContext.getResources().getDimensionPixelSize(R.dimen._70sdp);
            LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, boxHeight);
            lparams2.gravity = Gravity.CENTER_VERTICAL;
            lr.setLayoutParams(lparams2);
            // Context.getDrawable(int) needs API level 21 or newer.
            lr.setBackground(mContext.getDrawable(R.drawable.shadow));
            l.addView(lr);


            ImageView iv = new ImageView(mContext);
            int imageWidth = mContext.getResources().getDimensionPixelSize(R.dimen._60sdp);
            int imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen._50sdp);
            LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            lparams3.gravity = Gravity.CENTER;
            iv.setLayoutParams(lparams3);

            // Picasso loads asynchronously into iv. Both callbacks are empty, so a failed load
            // leaves the image blank with no message.
            Picasso.with(mContext).load(subcategory.get(j).get("subcategory_url").toString()).into(iv, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
            lr.addView(iv);



            TextView tv = new TextView(mContext);
            // setTextSize(float) takes scaled pixels, so this is 12sp.
            tv.setTextSize(12f);
            tv.setText(val);
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.gravity = Gravity.CENTER_HORIZONTAL;
            tv.setLayoutParams(lparams);
            l.addView(tv);
        }
    }
    /**
     * Requests one subcategory's products for dashboard_frag.user_id and dashboard_frag.soc_id. On
     * "success" it saves cart_count, copies eight fields per item into products, stores
     * banner_list under "banner_list2" and opens Product_list. products is filled before
     * startActivity, so the list is complete when that activity starts.
     */
    private void get_product_lists(String subcat_id, final int c_id) {
        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) +
                mContext.getString(R.string.AppLogin) + mContext.getString(R.string.get_product_lists) + "?user_id=" + dashboard_frag.user_id +
                "&society_id=" + dashboard_frag.soc_id + "&subcategory_id=" + subcat_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if (products != null) {
                            // Cleared before parsing, so on a failed or non-success reply the list
                            // is empty rather than holding the previous subcategory's products.
                            products.clear();
                        }
                        try {
                            JSONObject jsonObj = new JSONObject(response.toString());
                            String status = jsonObj.getString("status");
                            if (status.contentEquals("success")) {
                                String cart_count = jsonObj.getString("cart_count");
                                SharedPreferences.Editor edit = preference.edit();
                                // commit writes synchronously. The same editor is reused for
                                // banner_list2, and the second commit writes that value as well.
                                edit.putString("cart_count", cart_count).commit();
                                Dashboard.badge.setText(cart_count);
                                JSONArray jarr = jsonObj.getJSONArray("product_lists");
                                // A missing key in any item throws JSONException, which leaves
                                // products partly filled and Product_list unopened.
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jo = jarr.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("category_id", jo.getString("category_id"));
                                    map.put("category_name", jo.getString("category_name"));
                                    map.put("product_id", jo.getString("product_id"));
                                    map.put("product_name", jo.getString("product_name"));
                                    map.put("product_url", jo.getString("product_url"));
                                    map.put("unit_name", jo.getString("unit_name"));
                                    map.put("sale_price", jo.getString("sale_price"));
                                    map.put("discount_price", jo.getString("discount_price"));

                                    products.add(map);
                                }
                                JSONArray banner_list = jsonObj.getJSONArray("banner_list");
                                // String.valueOf on a JSONArray gives its JSON text, the same as
                                // toString.
                                edit.putString("banner_list2", String.valueOf(banner_list)).commit();
                                loader.cancel();
                                String cat_id = String.valueOf(c_id);
                                Intent i = new Intent(mContext, Product_list.class);
                                i.putExtra("cat_id", cat_id);
                                i.putExtra("subcat_id", subcat_id);
                                mContext.startActivity(i);

                            } else if (status.contentEquals("unsuccess")) {
                                // Server messages go through Dashboard's ShowSnackbar, not this
                                // adapter's. Any exception from that call or its cast is
                                // swallowed.
                                loader.cancel();
                                String msg = jsonObj.getString("msg");
                                try {
                                    ((Dashboard) mContext).ShowSnackbar(msg);
                                } catch (Exception ed) {
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            ((Dashboard) mContext).ShowSnackbar(e.toString());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // This handler, the JSON error branch and the "unsuccess" branch cast
                        // mContext to Dashboard. Here the cast is not inside a try, so any other
                        // context throws ClassCastException.
                        loader.cancel();
                        ((Dashboard) mContext).ShowSnackbar(anError.toString());
                    }
                });
    }

    /**
     * Same custom Snackbar as society_adapter's, but anchored to the static Dashboard.cl. Used for
     * the empty-category and no-connection messages.
     */
    public void ShowSnackbar(String text){


        Snackbar snackbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);


        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(mContext).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(text);

        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);

        layout.addView(snackview,0);
        snackbar.show();
    }
}
