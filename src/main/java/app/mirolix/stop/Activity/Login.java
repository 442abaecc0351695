/*
 * Signs a user in with a mobile number and password. The login button validates both fields,
 * checks connectivity, shows the loader and calls App_Login. App_Login sends a GET request
 * carrying the encoded credentials and the app version name. On a "success" status, the reply's
 * society, user, address, cart count, society name and banner list are saved to "Mypreference",
 * along with the "false" key set to "true". The user then goes to Society or Dashboard depending
 * on the reply, and all messages appear through ShowSnackbar, which draws on the cl layout bound
 * in onCreate.
 */
package app.mirolix.stop.Activity;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    RelativeLayout back, cl;
    Button login;
    /**
     * Version name of the installed package, sent as the version parameter; it stays null if the
     * lookup in onCreate throws.
     */
    String verCode;
    EditText mobile, pass;
    TextView forget_pass;
    /**
     * Captured from the two fields on each login click; App_Login reads these fields rather than
     * the EditTexts, so they must be set before it runs.
     */
    String mob_no, password;
    SharedPreferences preference;
    /**
     * Shown before the request starts and cancelled by the response callbacks in App_Login.
     */
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Fonts are replaced after setContentView so the content root already holds the inflated
        // views that replaceFonts walks.
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        ReplaceFont.replaceFonts(rootView);

        back = findViewById(R.id.back);
        login = findViewById(R.id.login);
        mobile = findViewById(R.id.mobile);
        pass = findViewById(R.id.pass);
        forget_pass = findViewById(R.id.forget);
        cl = findViewById(R.id.cl);

        // This is the same "Mypreference" file that MainActivity reads on start to decide whether
        // to open Dashboard directly.
        preference = getApplicationContext().getSharedPreferences("Mypreference", MODE_PRIVATE);

        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

       back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

        // Any exception is swallowed, leaving verCode null; string concatenation in App_Login then
        // appends the text "null" as the version.
        try {
            verCode = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {


        }

        forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, forget_password.class);
                startActivity(intent);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mob_no = mobile.getText().toString();
                password = pass.getText().toString();

                // Checks run in order and stop at the first failure: empty mobile, then fewer than
                // 10 characters, then empty password. Only length is tested, so a 9-character
                // entry shows the 10-digit message while an 11-character one passes.
                if (mob_no.length() == 0) {
                    ShowSnackbar("Please enter Mobile number.");

                } else if (mob_no.length() < 10) {
                    ShowSnackbar("Phone no. should be of 10 digits.");

                } else if (password.length() == 0) {
                    ShowSnackbar("Please enter password.");

                } else {
                    // The loader is shown before the request so that each handled branch of
                    // App_Login's callbacks can cancel it.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        App_Login();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }

    private void App_Login() {
        // The URL is the concatenation of several string resources followed directly by "mobile=",
        // so no "?" is added here, unlike the guest request in MainActivity. Mobile and password
        // go through Uri.encode so characters such as "&" or spaces cannot split the query;
        // verCode is appended as is.
        AndroidNetworking.get(getString(R.string.http) +
                getString(R.string.server) +
                getString(R.string.folder) +
                getString(R.string.AppLogin) +
                getString(R.string.login__php) +
                "mobile=" + Uri.encode(mob_no) +
                "&password=" + Uri.encode(password) + "&version=" + verCode)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String res = jsonObject.getString("status");
                            if (res.contentEquals("success")) {
                                String msg = jsonObject.getString("msg");
                                // A "Society Missing" message skips every profile field and sends
                                // the user to Society with _from set to "login".
                                if (msg.contentEquals("Society Missing")){
                                    loader.cancel();
                                    Intent intent = new Intent(Login.this, Society.class);
                                    intent.putExtra("_from","login");
                                    startActivity(intent);
                                } else {
                                    // getString and getJSONArray throw JSONException when a key is
                                    // absent. All reads happen before the first preference write,
                                    // so a missing key reaches the catch below with nothing saved.
                                    String society_id = jsonObject.getString("society_id");
                                    String user_id = jsonObject.getString("user_id");
                                    String address_ = jsonObject.getString("address");
                                    String cart_count = jsonObject.getString("cart_count");
                                    String society_name = jsonObject.getString("society_name");
                                    JSONArray banner_list = jsonObject.getJSONArray("banner_list");

                                    // putString with null removes the key, so a blank address
                                    // reads back as the null default used by Order_placed.
                                    if (address_.contentEquals("")) {
                                        preference.edit().putString("address", null).commit();
                                    } else {
                                        preference.edit().putString("address", address_).commit();
                                    }
                                    // The "false" key set to "true" is the flag MainActivity
                                    // checks to open Dashboard directly. commit writes
                                    // synchronously before navigation starts.
                                    preference.edit().putString("society_id", society_id).
                                            putString("user_id", user_id)
                                            .putString("false", "true")
                                            .putString("cart_count", cart_count)
                                            .putString("society_name", society_name)
                                            .putString("banner_list", banner_list.toString())
                                            .commit();

                                    // A society_id of "0" opens Society only, while any other
                                    // value, such as "12", opens Dashboard after the message is
                                    // shown and the loader is cancelled.
                                    if (society_id.contentEquals("0")) {
                                        Intent intent = new Intent(Login.this, Society.class);
                                        intent.putExtra("_from","login");
                                        startActivity(intent);
                                    }
                                    ShowSnackbar(msg);
                                    loader.cancel();
                                    if (!society_id.contentEquals("0")) {
                                        Intent intent = new Intent(Login.this, Dashboard.class);
                                        startActivity(intent);
                                    }
                                }
                            } else if (res.contentEquals("unsuccess")) {
                                // The server's msg text is shown unchanged; if msg is missing, the
                                // JSONException handler below reports it instead.
                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.cancel();
                            // The user sees the exception's toString text.
                            ShowSnackbar(String.valueOf(e));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures land here; the ANError's toString text is
                        // shown.
                        loader.cancel();
                        ShowSnackbar(String.valueOf(anError));
                    }
                });
    }

    /**
     * Builds a long Snackbar anchored on cl with empty text and hides its built-in text view. It
     * then inserts the inflated snackbar_custom layout at index 0, so that layout's centred white
     * tv carries the message.
     */
    private void ShowSnackbar(String msg) {

        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView txtvwe = layout.findViewById(android.support.design.R.id.snackbar_text);
        txtvwe.setVisibility(View.INVISIBLE);
        LayoutInflater dd = LayoutInflater.from(getApplicationContext());
        View snackView = dd.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);

        snackbar.show();
    }
}
