/*
 * Fetches contact details from the server when the view is created and fills four text views with
 * them. onCreateView checks connectivity, shows the loader and calls get_contactus. On success the
 * reply handler copies contact_detail's fields into the views and reveals the parent layout;
 * otherwise it shows the server msg or the error text. The user id comes from the static
 * dashboard_frag.user_id, so it holds whatever that fragment last read from preferences.
 */
package app.mirolix.stop.Fragments;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be hosted by Dashboard, whose header it retitles through a cast of its context.
 */
public class contact_us extends Fragment {

    View view;
    RelativeLayout rl;
    TextView address, mail, number, name;
    /**
     * Made visible once all four details are filled in; its starting visibility comes from the
     * layout.
     */
    LinearLayout parent;
    CustomLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.contact_us, container, false);
        ((Dashboard) getContext()).top_menu.setVisibility(View.GONE);
        ((Dashboard) getContext()).dash_txt.setText("Contact Us");
        rl = (RelativeLayout)view.findViewById(R.id.rl);
        address = (TextView)view.findViewById(R.id.address);
        mail = (TextView)view.findViewById(R.id.mail);
        number = (TextView)view.findViewById(R.id.number);
        name = (TextView)view.findViewById(R.id.name);
        parent = (LinearLayout)view.findViewById(R.id.parent_ll);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // The request starts right away in onCreateView, so reopening the fragment always fetches
        // fresh details; offline, only the message is shown.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_contactus();

        } else {
            ShowSnackbar("No Internet Connection.");
        }
        return view;
    }

    private void get_contactus() {

        // Uses dashboard_frag's static user_id instead of reading preferences; the value is null
        // when that fragment's onCreateView has not run in this process.
        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+getString(R.string.folder)+getString(R.string.AppLogin)+getString(R.string.contact_us)+"?user_id="+dashboard_frag.user_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String res = json.getString("status");

                            if(res.contentEquals("success")){

                                // Maps field_1 to name, field_2 to mail, field_3 to number and
                                // field_4 to address. All four are read before any setText call,
                                // so a missing field throws before any view changes.
                                JSONObject obj = json.getJSONObject("contact_detail");
                                String Name=obj.getString("field_1");
                                String Mail=obj.getString("field_2");
                                String Number=obj.getString("field_3");
                                String Address=obj.getString("field_4");
                                name.setText(Name);
                                number.setText(Number);
                                mail.setText(Mail);
                                address.setText(Address);
                                parent.setVisibility(View.VISIBLE);
                                // The loader is cancelled only after the views are filled and
                                // revealed.
                                loader.cancel();

                            }
                            else if(res.contentEquals("unsuccess")){
                                loader.cancel();
                                String msg = json.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                }catch (Exception v){

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            // The loader is dismissed before the isAdded check, so a detached
                            // fragment still clears the overlay but shows no message.
                            if (!isAdded()) return;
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
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup)this.getView());
    }
    /**
     * Same custom snackbar as in change_password, but anchored on Dashboard's static cl view
     * rather than on this fragment's layout.
     */
    private void ShowSnackbar(String msg){
        Snackbar snbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbar_layout = (Snackbar.SnackbarLayout) snbar.getView();
        TextView tv2 = (TextView) snackbar_layout.findViewById(R.id.snackbar_text);
        tv2.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView messagetext = (TextView) snackView.findViewById(R.id.tv);
        messagetext.setText(msg);
        messagetext.setGravity(Gravity.CENTER);
        messagetext.setTextColor(Color.WHITE);
        snackbar_layout.setPadding(10, 0, 0, 0);
        snackbar_layout.addView(snackView, 0);
        snbar.show();
    }

}
