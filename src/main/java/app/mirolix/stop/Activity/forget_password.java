/*
 * Collects a mobile number, checks it on the device, and sends it in a GET request to a
 * password-reset endpoint whose URL is built from string resources. onCreate wires the back and
 * submit buttons. Submit checks the input and the network, shows the loader, then calls
 * forget_password(), whose listener parses the JSON reply. On "success" the reply text goes into
 * the nested AlertDialog through its static msg field and the dialog is shown, with its ok button
 * leading to Login. On "unsuccess", a parse failure or a network error, the message goes to
 * ShowSnackbar.
 */
package app.mirolix.stop.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class forget_password extends AppCompatActivity {

    Button submit;
    EditText mobile;
    RelativeLayout back,cl;
    /**
     * Built once in onCreate. Its constructor fills the static ok, rl and msg fields, so the
     * response handler reaches this dialog's views through the class name rather than through this
     * field.
     */
    private AlertDialog dialog;
    CustomLoader loader;
    /**
     * Set from the text field on each submit tap and appended to the request query by
     * forget_password().
     */
    String mob_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        back = findViewById(R.id.back);
        submit = findViewById(R.id.submit);
        mobile = findViewById(R.id.mobile);
        cl = findViewById(R.id.cl);
        // Both the loader and the dialog use a translucent, untitled theme, so each shows over the
        // current screen.
        loader = new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog = new AlertDialog(this,android.R.style.Theme_Translucent_NoTitleBar);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on every tap, so the request carries whatever the field holds at that
                // moment.
                mob_no = mobile.getText().toString();

                // The checks run in order: empty, then under 10 characters, then network. Length
                // counts characters, not digits. For example, "12345" fails the second check,
                // while any text of 10 or more characters reaches the network check.
                if(mob_no.length()==0)
                {
                    ShowSnackbar("Please enter Mobile number.");
                }
                else if(mob_no.length()<10)
                {
                    ShowSnackbar("Phone no. should be of 10 digits.");
                }
                else if(Utils.isNetworkConnectedAvail(getApplicationContext()))
                {
                    // The loader is shown before the request starts, and the response or error
                    // handlers cancel it.
                    loader.show();
                    forget_password();
                }
                else
                {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });
    }

    /**
     * Sends a GET to five concatenated resource strings plus "?mobile_no=" and the entered text.
     * The reply comes back later through the listener, not as a return value.
     */
    private void forget_password() {

        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+
                getString(R.string.folder)+getString(R.string.AppLogin)+getString(R.string.forget_password)+
                "?mobile_no="+mob_no)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            // The reply must be a JSON object with a "status" key. Non-JSON text
                            // or a missing key throws JSONException, which is handled in the catch
                            // below. A status other than "success" or "unsuccess" matches neither
                            // branch and changes nothing on screen.
                            JSONObject object = new JSONObject(response.toString());
                            String _status = object.getString("status");
                            if (_status.contentEquals("success")) {
                                String msg = object.getString("msg");
                                AlertDialog.msg.setText(msg);
                                dialog.show();
                                // The listener is attached after show(). Tapping ok dismisses the
                                // dialog and starts Login without finishing this activity, so this
                                // screen stays on the back stack.
                                AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                        Intent intent = new Intent(forget_password.this,Login.class);
                                        startActivity(intent);

                                    }
                                });
                                loader.cancel();
                            }
                            else if (_status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = object.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            // The snackbar shows the exception's string form, not a user-facing
                            // message.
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
     * The constructor inflates dialog_forget_pass and publishes three of its views in static
     * fields. Creating a second instance points those fields at the newer dialog's views.
     */
    public static class AlertDialog extends Dialog {
        public static RelativeLayout rl;
         public static Button ok;
         public static TextView msg;

        public AlertDialog(@NonNull Context context, int style) {
            super(context, style);
            setContentView(R.layout.dialog_forget_pass);
            ok = findViewById(R.id.ok_btn);
            rl = findViewById(R.id.rl);
            msg = findViewById(R.id.msg);
        }
    }


    /**
     * Builds a long-duration snackbar on cl and hides its own text view. It then inserts the
     * snackbar_custom layout at index 0 with the message centred in white, and adds 10 px of left
     * padding.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackBar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackBar.getView();
        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);

        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);

        snackBarView.addView(snackView, 0);

        snackBar.show();
    }
}
