/*
 * Collects a flat/floor number and an address, checks that both are filled in and that a network
 * is available, then sends them to the server with the user id held in `Society.userId`. On a
 * "success" reply, the returned `society_id` is saved in the "Mypreference" preferences. The next
 * screen then depends on the "req_from" extra read in `onCreate`: `Login` for "otp" or "login",
 * and `Dashboard` for "update". The loader shown before `submitAdd` is cancelled in the success,
 * "unsuccess", JSON-error and network-error paths, and messages appear through the custom
 * snackbar.
 */
package app.mirolix.stop.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

public class Address extends AppCompatActivity {

    RelativeLayout back, ll;
    Button submit;
    EditText flat, address;
    CustomLoader loader;
    SharedPreferences preference;
    /**
     * Holds the "req_from" intent extra; `submitAdd` compares it with "otp", "update" and "login"
     * to choose where to go after a successful save.
     */
    String _from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        ReplaceFont.replaceFonts(root);

        // One loader per activity, shown just before the request and cancelled from the response
        // callbacks.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // The same preferences file name is used by `Dashboard` to read "society_name" and
        // "cart_count"; this screen writes "society_id" into it.
        preference = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        back = (RelativeLayout) findViewById(R.id.back);
        ll = (RelativeLayout) findViewById(R.id.ll);
        submit = (Button) findViewById(R.id.next);
        flat = (EditText) findViewById(R.id.flat);
        address = (EditText) findViewById(R.id.address);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        _from = getIntent().getStringExtra("req_from");

        //on submit
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (flat, then address, then network), so only the first
                // failing one is reported. `isEmpty` accepts whitespace-only input.
                if (flat.getText().toString().isEmpty()) {
                    ShowSnackbar("Enter flat/floor number");
                } else if (address.getText().toString().isEmpty()) {
                    ShowSnackbar("Enter address");
                } else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        submitAdd();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }

    //submit address
    private void submitAdd() {

        // The URL is joined from string resources, then the query. Only the two typed values go
        // through `Uri.encode`, so a flat of "12 B & C" is sent as "12%20B%20%26%20C" and its '&'
        // cannot start a new parameter. The user id is appended unencoded.
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) +
                getString(R.string.AppLogin) + getString(R.string.update_address) + "user_id=" + Society.userId +
                "&floor_no=" + Uri.encode(flat.getText().toString()) + "&address=" + Uri.encode(address.getText().toString()))
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String status = object.getString("status");
                            // Only the "success" and "unsuccess" status strings are acted on.
                            if (status.contentEquals("success")) {
                                String society_id = object.getString("society_id");
                                // `commit()` writes the preference synchronously, so the value is
                                // stored before the next activity starts.
                                preference.edit().putString("society_id", society_id).commit();
                                if (_from.contentEquals("otp")) {
                                    Intent intent = new Intent(Address.this, Login.class);
                                    startActivity(intent);
                                } else if (_from.contentEquals("update")) {
                                    // `Dashboard.society` is a static view assigned in
                                    // `Dashboard.onCreate`, so this writes the new "soc_name"
                                    // extra into the label of the most recently created
                                    // `Dashboard`.
                                    Dashboard.society.setText(getIntent().getStringExtra("soc_name"));
                                    Intent intent = new Intent(Address.this, Dashboard.class);
                                    startActivity(intent);
                                } else if (_from.contentEquals("login")) {
                                    Intent intent = new Intent(Address.this, Login.class);
                                    startActivity(intent);
                                }
                                // The loader is dismissed after the next activity is started; this
                                // activity itself is not finished.
                                loader.cancel();
                            } else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = object.getString("msg");
                                // Any exception thrown while showing the message is swallowed.
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            // The parse exception's `toString()` text is what the user sees.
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
    //show snackbar
    private void ShowSnackbar(String text) {
        // The snackbar is built with empty text and its stock text view hidden. A
        // `snackbar_custom` view is then inserted at index 0 of the snackbar layout, so the
        // message shows as centred white text in that custom view.
        Snackbar snackbar = Snackbar.make(ll, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);


        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView rr = (TextView) snackView.findViewById(R.id.tv);
        rr.setText(text);
        rr.setGravity(Gravity.CENTER);
        rr.setTextColor(Color.WHITE);

        // Only a 10-pixel left padding is applied to the snackbar layout.
        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();
    }
}
