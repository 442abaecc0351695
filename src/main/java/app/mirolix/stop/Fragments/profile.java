/*
 * Loads and shows a user's profile inside Dashboard. onCreateView binds five TextViews, reads
 * user_id and society_id from the "Mypreference" SharedPreferences, and, if a network is
 * available, shows the loader and sends one GET request. On "success" the callback fills the five
 * fields, and on "unsuccess" it shows the server's msg in a Snackbar. On a parse or network
 * failure it cancels the loader and shows the error text, skipping the Snackbar once the fragment
 * is detached. Unlike orders, the ids come from preferences rather than static fields.
 */
package app.mirolix.stop.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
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

public class profile extends Fragment {
    View view;
    TextView uname,mobile,mail,society,address;
    LinearLayout ll;
    SharedPreferences preferences;
    String user_id,soc_id;
    CustomLoader loader;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.profile,container,false);
        ((Dashboard)getContext()).top_menu.setVisibility(View.GONE);
        ((Dashboard)getContext()).dash_txt.setText("My Profile");

        ll=view.findViewById(R.id.ll);
        uname=view.findViewById(R.id.uname);
        mobile=view.findViewById(R.id.mobile);
        mail=view.findViewById(R.id.mail);
        society=view.findViewById(R.id.society);
        address=view.findViewById(R.id.address);
        loader =new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        preferences=getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        // Both ids default to null, and string concatenation turns a null into the text "null",
        // giving "?user_id=null&society_id=null" when nothing was stored.
        user_id=preferences.getString("user_id",null);
        soc_id=preferences.getString("society_id",null);

        if(Utils.isNetworkConnectedAvail(getContext())){
            // Each callback branch cancels this loader except a status other than "success" or
            // "unsuccess", which leaves it showing.
            loader.show();
            myProfile();
        }
        else
        {
            ShowSnackbar( "No Internet Connection.");
        }

        return view;
    }

    private void myProfile() {
        // Same URL scheme as orders, with the my_profile resource as the last path part and the
        // ids appended directly.
        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+getString(R.string.folder)+ getString(R.string.AppLogin)+getString(R.string.my_profile)+"?user_id="+user_id+"&society_id="+soc_id  )
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject parent=new JSONObject(response.toString());
                            String status=parent.getString("status");

                            if(status.contentEquals("success")){
                                JSONObject user_details=parent.getJSONObject("user_details");

                                // All five keys are read before any text is set. A missing key
                                // throws to the catch below and leaves every field unchanged.
                                String user_name=user_details.getString("user_name");
                                String email_id=user_details.getString("email_id");
                                String society_name=user_details.getString("society_name");
                                String mobile_=user_details.getString("mobile");
                                String address_=user_details.getString("address");

                                // Cancelled only after all five keys parsed; a missing key instead
                                // reaches the catch, which cancels it.
                                loader.cancel();

                                uname.setText(user_name);
                                mail.setText(email_id);
                                society.setText(society_name);
                                mobile.setText(mobile_);
                                address.setText(address_);
                            }
                            else if(status.contentEquals("unsuccess")){
                                loader.cancel();
                                // A missing msg throws JSONException to the outer catch, which
                                // shows that exception's text instead.
                                String msg=parent.getString("msg");
                                try {
                                    // Any exception ShowSnackbar raises here is dropped silently,
                                    // such as when getContext() is null after detach.
                                    ShowSnackbar(msg);
                                }
                                catch (Exception e){}
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            // Skips the Snackbar once detached, because ShowSnackbar needs
                            // getContext() to inflate its layout.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated tree whose fonts are
        // replaced.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    /**
     * Same custom Snackbar as in orders: empty built-in text, hidden, with a custom white centred
     * message inserted at index 0 on the static Dashboard.cl.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(Dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textview= layout.findViewById(R.id.snackbar_text);
        textview.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image=snackview.findViewById(R.id.image);

        TextView tv=snackview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);

        snackbar.show();
    }


}
