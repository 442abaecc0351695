/*
 * Shows a list of societies as buttons and, when one is tapped, asks the server to assign that
 * society to the user held in Society.userId. On success it saves the returned society id and name
 * in the "Mypreference" preferences. A second request then stores that society's home banners, and
 * the Address activity opens with the request source from Society._request. Failure paths hide the
 * shared loader and show the error text in a custom Snackbar attached to Society.rl. The loader is
 * created in onCreateViewHolder, so it exists before any button can call update.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.mirolix.stop.Activity.Address;
import app.mirolix.stop.Activity.Society;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class society_adapter  extends RecyclerView.Adapter<society_adapter.CatViewHolder> {
    /**
     * Context used for resource strings, preferences, inflating the Snackbar view and starting
     * Address.
     */
    private Context mContext;
    /**
     * Row data, where each map holds "society_id" and "society_name". The caller's list is kept by
     * reference, so its later changes show after a notify.
     */
    ArrayList<HashMap<String, String>> society;
    /**
     * One loading dialog shared by every row and by both request callbacks.
     */
    CustomLoader loader;
    SharedPreferences preference;
    public society_adapter(Context context, ArrayList<HashMap<String, String>> src) {
        this.mContext = context;
        this.society = src;
    }

    @Override
    public CatViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // inflate the item layout
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.society_custom, parent, false);
        // Re-created for every new view holder, so the field ends up pointing at the loader made
        // for the most recently created row.
        loader=new CustomLoader(parent.getContext(),
                android.R.style.Theme_Translucent_NoTitleBar);
        preference = mContext.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        // Passes the roboto font asset and the "SERIF" name to ReplaceFont, then applies
        // replaceFonts to the inflated row's view tree.
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ViewGroup root = (ViewGroup) itemView;
        ReplaceFont.replaceFonts(root);



        CatViewHolder viewHolder = new CatViewHolder(itemView);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(CatViewHolder holder, int position) {
        // Captured as final so the listener sends the id of this position at bind time. A rebind
        // of a recycled holder sets a new listener with the new id.
        final String id = society.get(position).get("society_id");
        holder.bindTo(society.get(position).get("society_name"));

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request starts and cancelled from update's callbacks.
                loader.show();
                update(id);
            }
        });
    }

    /**
     * Joins the http, server, folder and AppLogin string resources with the update_society
     * endpoint and adds society_id and user_id as query parameters. The request runs
     * asynchronously and the callbacks below handle the JSON reply.
     */
    private void update(String soc_id) {
        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) +
                mContext.getString(R.string.AppLogin) + mContext.getString(R.string.update_society) + "?society_id=" + soc_id + "&user_id=" + Society.userId)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The reply must be a JSON object with a "status" field. A parse failure
                        // or a missing key ends in the JSONException handler.
                        try {
                            JSONObject jsonObj = new JSONObject(response.toString());
                            String status = jsonObj.getString("status");
                            if (status.contentEquals("success")) {
                                // Both branches save the society returned by the server, not
                                // soc_id, then fetch banners and open Address. The other branch
                                // also stores "true" under the key "false" and passes the name as
                                // the "soc_name" extra.
                                if (Society._request.contentEquals("otp"))
                                {
                                String soc_id = jsonObj.getString("society_id");
                                String soc_name = jsonObj.getString("society_name");
                                // commit() writes synchronously, so the society is stored before
                                // getBanners starts and before Address opens.
                                preference.edit().putString("society_id", soc_id).putString("society_name", soc_name).commit();
                                // Runs asynchronously, so its result arrives after Address has
                                // been started.
                                getBanners(soc_id);
                                    Intent intent = new Intent(mContext, Address.class);
                                    intent.putExtra("req_from", Society._request);
                                    // Android requires this flag when an activity is started from
                                    // a context that is not an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                    loader.cancel();
                                }
                                else
                                {
                                    String soc_id = jsonObj.getString("society_id");
                                    String soc_name = jsonObj.getString("society_name");
                                    preference.edit().putString("society_id", soc_id).putString("false", "true").putString("society_name", soc_name).commit();
                                    getBanners(soc_id);
                                    Intent intent = new Intent(mContext, Address.class);
                                    intent.putExtra("req_from", Society._request);
                                    intent.putExtra("soc_name",soc_name);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                    loader.cancel();
                                }

                            }
                            else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg=jsonObj.getString("msg");
                                // Any exception while showing the message is swallowed, so the
                                // callback ends quietly.
                                try {
                                    ShowSnackbar(msg);

                                } catch (Exception ed) {
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            // The exception text itself is what the user sees.
                            ShowSnackbar(String.valueOf(e));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        ShowSnackbar(String.valueOf(anError));
                    }
                });
    }

    /**
     * Fetches home banners for the chosen society using dashboard_frag.user_id, not
     * Society.userId. It stores the "banner_list" array as JSON text under "banner_list", so a
     * reader must parse it back into a JSONArray.
     */
    private void getBanners(String soc_id) {
        AndroidNetworking.get(mContext.getString(R.string.http) + mContext.getString(R.string.server) + mContext.getString(R.string.folder) +
                mContext.getString(R.string.AppLogin) + mContext.getString(R.string.get_home_banners) + "?user_id=" + dashboard_frag.user_id + "&society_id=" + soc_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.toString());
                            String status = jsonObj.getString("status");
                            if (status.contentEquals("success")) {
                                JSONArray options = jsonObj.getJSONArray("banner_list");

                                preference.edit().putString("banner_list", options.toString()).commit();


                            }
                            else if (status.contentEquals("unsuccess")) {
                                // By the time this reply arrives, update has already cancelled the
                                // loader, so this cancel only repeats it.
                                loader.cancel();
                                String msg=jsonObj.getString("msg");
                                try {
                                    ShowSnackbar(msg);

                                } catch (Exception ed) {
                                }

                            }

                        } catch (JSONException e) {
                            // JSON errors here are only logged. No message is shown and any
                            // previously stored banners stay as they were.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        ShowSnackbar(String.valueOf(anError));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return society.size();
    }
    /**
     * Holder for one society row, where the whole row is a single button labelled with the society
     * name.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        private Button btn;

        CatViewHolder(View itemView) {
            super(itemView);
            btn = (Button)itemView.findViewById(R.id.btn);


        }

        void bindTo(String s) {
            btn.setText(s);
        }
    }
    /**
     * Builds a long-duration Snackbar on the static view Society.rl and swaps its stock text for
     * the snackbar_custom layout, with the message centred in white.
     */
    public void ShowSnackbar(String text){


        Snackbar snackbar = Snackbar.make(Society.rl, "", Snackbar.LENGTH_LONG);


        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // Made invisible rather than removed, so the stock text view still takes its space in the
        // layout.
        textView.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(mContext).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(text);

        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);

        // Index 0 puts the custom view before the Snackbar's stock children.
        layout.addView(snackview,0);
        snackbar.show();
    }
}
