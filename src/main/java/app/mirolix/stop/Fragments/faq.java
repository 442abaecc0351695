/*
 * Fetches question-and-answer entries from the server and shows them in a vertical RecyclerView.
 * onCreateView inflates the layout, hides the dashboard's top menu and sets the title. When a
 * network check passes, it shows a loader and calls get_faq. The response listener fills the
 * static faq_list, cancels the loader and attaches a faq_listAdapter. Server messages and failures
 * go through ShowSnackbar, which puts a custom view into a snackbar anchored on the dashboard's
 * static layout.
 */
package app.mirolix.stop.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Adapter.faq_listAdapter;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class faq extends Fragment {
    View view;
    RecyclerView rv;
    RelativeLayout rl;
    LinearLayoutManager linearLayoutManager;
    /**
     * Static, so the list is shared through faq.faq_list and outlives each fragment instance. It
     * stays null until the first response reaches onResponse.
     */
    public static ArrayList<HashMap<String, String>> faq_list;
    CustomLoader loader;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.faq, group, false);
        ((Dashboard)getContext()).top_menu.setVisibility(View.GONE);
        Dashboard.dash_txt.setText("FAQs");
        rl=view.findViewById(R.id.rl);
        rv=view.findViewById(R.id.rv);
        linearLayoutManager=new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        // The translucent no-title theme makes the loader overlay the screen instead of opening as
        // a titled dialog.
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        // Without a connection no request is made, so the list stays blank and only the snackbar
        // appears.
        Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getContext());
        if (isInternetPresent) {
            loader.show();
            get_faq();
        }else{
            ShowSnackbar("No Internet Connection.");
        }
        return view;
    }
    private void get_faq() {
        // Five string resources are joined in order to form scheme, host and path, then the static
        // dashboard_frag.user_id is appended as the only query parameter.
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) + getString(R.string.AppLogin) +getString(R.string.faq)+"?user_id="+ dashboard_frag.user_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The list is created once and then cleared on each later response, so a
                        // reload replaces entries instead of appending duplicates.
                        if (faq_list == null) {
                            faq_list = new ArrayList<HashMap<String, String>>();
                        }else{
                            faq_list.clear();
                        }
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            String status = obj.getString("status");
                            // Only the exact strings "success" and "unsuccess" are handled. Any
                            // other status leaves the loader showing and no adapter set.
                            if (status.contentEquals("success")) {
                                JSONArray array = obj.getJSONArray("faq_details");
                                // Each element must carry both "question" and "answer". A missing
                                // key throws JSONException and jumps to the catch with a partial
                                // list and no adapter.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject ob = array.getJSONObject(i);
                                    HashMap<String, String> h = new HashMap<String, String>();
                                    h.put("question", ob.getString("question"));
                                    h.put("answer", ob.getString("answer"));
                                    faq_list.add(h);
                                }
                                loader.cancel();
                                // An empty faq_details array sets no adapter, so the RecyclerView
                                // stays blank with no message.
                                if (faq_list.size()>0){
                                    faq_listAdapter adapter=new faq_listAdapter(getContext(),faq_list);
                                    rv.setAdapter(adapter);
                                }
                            } else {
                                if (status.contentEquals("unsuccess")) {
                                    loader.cancel();
                                    String msg = obj.getString("msg");
                                    // Exceptions from ShowSnackbar are swallowed here, for example
                                    // when getContext() returns null after detachment.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            // A response can arrive after the fragment has left its activity, when
                            // getContext() is null and inflating the snackbar view would throw.
                            if (!isAdded()) return;
                            // The exception's toString, class name included, becomes the text the
                            // user sees.
                            ShowSnackbar(String.valueOf(e));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        if (!isAdded()) return;
                        ShowSnackbar(String.valueOf(anError));
                    }
                });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null by this point, so the whole inflated tree is handed to
        // ReplaceFont.replaceFonts.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
    private void ShowSnackbar(String str) {
        // Anchored on the static Dashboard.cl, so the snackbar appears in the activity layout
        // rather than this fragment's view. The empty text is replaced by the custom view below.
        Snackbar snackbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // Hiding the built-in text leaves only the custom layout's text visible.
        textView.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = (ImageView) snackview.findViewById(R.id.image);
        TextView tv = (TextView) snackview.findViewById(R.id.tv);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view ahead of the snackbar's own children.
        layout.addView(snackview, 0);
        snackbar.show();
    }
}
