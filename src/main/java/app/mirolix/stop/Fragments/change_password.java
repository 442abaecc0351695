/*
 * Lets a signed-in user set a new password. onCreateView reads the stored user_id and wires the
 * submit button to check the two fields. When a network is available, the button shows the loader
 * and calls change_pass, which sends the URL-encoded password in a GET query string. Its reply and
 * error handlers cancel the loader and report the server's msg or the error text through
 * ShowSnackbar. The click handler stores the typed text in newp, and change_pass reads it from
 * there, so the click handler must run first.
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
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be hosted by Dashboard: onCreateView casts its context to Dashboard to hide the top
 * menu and retitle the header, so any other host activity fails with a ClassCastException.
 */
public class change_password extends Fragment {

    EditText newP, cnfmP;
    View view;
    Button submit;
    /**
     * Raw text of the two fields, captured again on each click; change_pass reads newp only after
     * the checks below have passed.
     */
    String newp, cnfp;
    CustomLoader loader;
    /**
     * Read once per view creation from the "Mypreference" store; null when nothing was saved under
     * user_id.
     */
    String user_id;
    SharedPreferences preferences;
    /**
     * Anchor for this fragment's snackbars; the other two fragments anchor theirs on Dashboard.cl
     * instead.
     */
    LinearLayout ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.change_pass, container, false);
        ((Dashboard) getContext()).top_menu.setVisibility(View.GONE);
        ((Dashboard) getContext()).dash_txt.setText("Change Password");
        newP = view.findViewById(R.id.newP);
        cnfmP = view.findViewById(R.id.confirmP);
        submit = view.findViewById(R.id.submit);
        ll = view.findViewById(R.id.ll);
        // The translucent, title-less theme lets the loader overlay the form while the request is
        // in flight.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", null);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newp = newP.getText().toString();
                cnfp = cnfmP.getText().toString();

                // Checks run in order and stop at the first failure: empty new field, then empty
                // confirm field, then mismatch. For example "abc" and "abd" pass both length
                // checks and fail at contentEquals.
                if(newp.length() == 0){
                    ShowSnackbar("Please enter Mobile number.");
                }
                else if(cnfp.length() == 0)
                {
                    ShowSnackbar("Please enter password.");
                }
                else if (!newp.contentEquals(cnfp))
                {
                    ShowSnackbar("Password do not matched.");
                }
                else {
                    // The loader is shown only here, right before the request, so the offline
                    // branch shows its message without a spinner.
                    if(Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();
                       change_pass();

                    }
                    else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });
        return view;
    }

    private void change_pass() {
        // the password is user input and may contain characters reserved in URLs
        String password;
        // Every Java runtime supports UTF-8, so the fallback to the raw text is not expected to
        // run. For example "a&b=c" becomes "a%26b%3Dc", which keeps the & from splitting the
        // query.
        try {
            password = URLEncoder.encode(newp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            password = newp;
        }
        // URL is five string resources joined together, followed by the query; user_id is appended
        // as is, while the password is the encoded form.
        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+getString(R.string.folder)+getString(R.string.AppLogin)+getString(R.string.change_password)+"?user_id="+user_id+"&new_password="+password)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The reply must be a JSON object with a status key; a non-JSON body
                            // or a missing key throws JSONException, which is handled below.
                            JSONObject json = new JSONObject(response.toString());
                            String res = json.getString("status");

                            // Only "success" and "unsuccess" are matched; for any other status
                            // neither branch runs, so the loader stays up and no message appears.
                            if(res.contentEquals("success")){
                                String msg = json.getString("msg");
                                loader.cancel();
                                // Any exception while building the snackbar is swallowed, so a
                                // reply that arrives late cannot crash the screen.
                                try {
                                    ShowSnackbar(msg);
                                }catch (Exception v){

                                }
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
                            // The loader is dismissed first, and only then does isAdded gate
                            // ShowSnackbar, which needs the fragment's context and layout.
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
        // Runs after onCreateView, so getView returns the inflated layout, whose views then get
        // the app font.
        ReplaceFont.replaceFonts((ViewGroup)this.getView());
    }

    /**
     * Hides the stock snackbar text and inserts the custom layout at index 0 of the snackbar's
     * layout, showing msg centred in white; the icon view is looked up but left as inflated.
     */
    private void ShowSnackbar(String msg){
        Snackbar snbar = Snackbar.make(ll, "", Snackbar.LENGTH_LONG);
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
