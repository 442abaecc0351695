/*
 * Shows the user's referral and redeem codes, their descriptions and the earned referral amount.
 * The user can copy the redeem code, share an install link or open the referral details.
 * onCreateView binds the views, calls get_ref_list when a network is available, and wires three
 * click handlers. A successful response fills the text views, stores the referral code read by the
 * share handler, rebuilds the static ref_list and makes the parent layout visible.
 */
package app.mirolix.stop.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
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

public class invite extends Fragment {
    View view;
    RelativeLayout share,copy,detail;
    LinearLayout ll,parent_ll;
    CustomLoader loader;
    /**
     * Shared through the field between the response listener, which writes it, and the share click
     * handler, which reads it.
     */
    String referral_code = "";
    TextView red_code,ref_code,red_detail, ref_detail,ref_amt;
    /**
     * Created eagerly and static, so it is never null and survives after this fragment is gone.
     * Each response clears it before refilling.
     */
    public static ArrayList<HashMap<String, String>> ref_list=new ArrayList<HashMap<String, String>>();
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.invite, group, false);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        ((Dashboard)getContext()).top_menu.setVisibility(View.GONE);
        share=(RelativeLayout)view.findViewById(R.id.share);
        parent_ll=(LinearLayout)view.findViewById(R.id.parent_ll);
        ll=(LinearLayout)view.findViewById(R.id.ll);
        red_code=(TextView)view.findViewById(R.id.red_code);
        ref_code=(TextView)view.findViewById(R.id.ref_code);
        red_detail=(TextView)view.findViewById(R.id.redeem_details);
        ref_detail=(TextView)view.findViewById(R.id.ref_details);
        ref_amt=(TextView)view.findViewById(R.id.ref_amt);
        copy=(RelativeLayout)view.findViewById(R.id.copy);
        detail=(RelativeLayout)view.findViewById(R.id.details);
        Dashboard.dash_txt.setText("Invite");
        Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getContext());
        if (isInternetPresent) {
            get_ref_list();
            loader.show();
        } else {
            ShowSnackbar("No Internet Connection.");
        }
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the displayed redeem code text, not referral_code. Before a response
                // arrives, it copies whatever text the layout starts with.
                ClipboardManager cManager = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cData = ClipData.newPlainText("label", red_code.getText().toString());
                cManager.setPrimaryClip(cData);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The running app's package name becomes the store id, so the link points at
                // whichever package this build carries.
                final String appPackageName = getContext().getPackageName();
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mirolix Stop");
                // Builds a Play Store link whose referrer is referral_code. Until a successful
                // response sets it, the referrer is empty.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+appPackageName+"&referrer=" +referral_code);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Dashboard)getContext()).load_fragment(new ref_list());
            }
        });
        return view;
    }
    private void get_ref_list() {
        // user_id and society_id are read from dashboard_frag's static fields at request time, so
        // their current values are what is sent.
        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+getString(R.string.folder)+getString(R.string.AppLogin)+getString(R.string.my_ref_php)
                +"?user_id="+ dashboard_frag.user_id+"&society_id="+ dashboard_frag.soc_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The loader is cancelled first, so every response closes it, including
                        // one that fails to parse.
                        loader.cancel();
                        // Clearing before refilling makes each load replace the earlier entries
                        // instead of appending to them.
                        if (ref_list!=null){
                            ref_list.clear();
                        }
                        try
                        {
                            JSONObject obj=new JSONObject(response.toString());
                            String status=obj.getString("status");
                            if (status.contentEquals("success")) {
                                JSONObject ob=obj.getJSONObject("user_details");
                                // The same ref_code value feeds both the share link and the
                                // visible ref_code text.
                                referral_code=ob.getString("ref_code").toString();
                                red_code.setText(ob.getString("redeem_coupon").toString());
                                ref_code.setText(ob.getString("ref_code").toString());
                                ref_detail.setText(ob.getString("refer_desc").toString());
                                // Prefixes the rupee sign and a space; the amount string is shown
                                // exactly as received.
                                ref_amt.setText("\u20B9 "+ob.getString("my_ref_amount").toString());
                                red_detail.setText(ob.getString("redeem_desc").toString());
                                // Each entry must contain all five keys. A missing key throws
                                // JSONException, leaving a partial list and the parent layout not
                                // made visible. The key "ref_pecentage" must be read back with
                                // this exact spelling.
                                JSONArray obj1 = obj.getJSONArray("ref_desc");
                                for (int i = 0; i < obj1.length(); i++){
                                    JSONObject ob1= obj1.getJSONObject(i);
                                    HashMap<String,String>h=new HashMap<String, String>();
                                    h.put("ref_point_id",ob1.getString("ref_point_id"));
                                    h.put("ref_type",ob1.getString("ref_type"));
                                    h.put("ref_pecentage",ob1.getString("ref_pecentage"));
                                    h.put("order_id",ob1.getString("order_id"));
                                    h.put("ref_amount",ob1.getString("ref_amount"));
                                    ref_list.add(h);
                                }
                                loader.cancel();
                                // This is the only place the content is made visible; other paths
                                // leave the visibility the layout defines.
                                parent_ll.setVisibility(View.VISIBLE);
                            }else
                            if (status.contentEquals("unsuccess")){
                                loader.cancel();
                                String msg=obj.getString("msg");
                                try{
                                    ShowSnackbar(msg);
                                }catch (Exception ex){
                                }
                            }
                        }catch (JSONException e){
                            // Parse errors are only logged, so the user sees no message.
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        // Skips the snackbar when detached, since getContext() would then be null.
                        if (!isAdded()) return;
                        ShowSnackbar(anError.toString());
                    }
                });
    }
    /**
     * The built-in snackbar text stays in place, empty, and the custom view with centered white
     * text is inserted ahead of it at index 0. The snackbar is anchored on the static
     * Dashboard.cl.
     */
    public void ShowSnackbar(String str) {
        Snackbar snackbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = (ImageView) snackview.findViewById(R.id.image);
        TextView tv = (TextView) snackview.findViewById(R.id.tv);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackview, 0);
        snackbar.show();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
}
