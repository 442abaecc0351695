/*
 * Collects the mobile number, email, name, an optional referral code and a city, then sends them
 * to the server's sign-up endpoint. On creation it prefills the referral code from the
 * "referrer_id" preference and fetches the city list into the spinner as City items. Selecting a
 * city stores its id in ctId, which App_Login later appends to the request. The next button
 * validates the fields in a fixed order and calls App_Login only when all of them pass and a
 * network is available. A successful sign-up stores the returned otp and the mobile number in
 * preferences, then opens the otp activity.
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
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class signup extends AppCompatActivity {
    Button next;
    EditText mobile, email, name, ref_code;
    String mobile_s, email_s, emailPattern, emailPattern2, name_s, r_code, referrer_id;
    RelativeLayout cl, back;
    CustomLoader loader;
    SharedPreferences preference;
    TextView login;
    Spinner spin_city;
    ArrayAdapter adapter_ct;
    /**
     * Created on the first successful city fetch and cleared on later ones. The spinner's
     * ArrayAdapter wraps this list.
     */
    List<City> CityList;
    /**
     * Id of the spinner's current City; it is written only by the selection listener.
     */
    String ctId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_detail);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        next = (Button) findViewById(R.id.next);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.mail);
        name = (EditText) findViewById(R.id.name);
        ref_code = (EditText) findViewById(R.id.rcode);
        cl = (RelativeLayout) findViewById(R.id.cl);
        back = (RelativeLayout) findViewById(R.id.back);
        login = (TextView) findViewById(R.id.login);
        spin_city = (Spinner) findViewById(R.id.operator);

        emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        emailPattern2 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+";

        loader = new CustomLoader(signup.this, android.R.style.Theme_Translucent_NoTitleBar);
        preference = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // The stored referrer may be absent, in which case null comes back and is normalised to ""
        // just below.
        referrer_id = preference.getString("referrer_id", null);
        // An organic Play Store install carries no usable referral code
        if(referrer_id == null || referrer_id.equals("utm_source=google-play&utm_medium=organic")){
            referrer_id = "";
        } else {
            ref_code.setText(referrer_id);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The loader stays up until get_city's callback cancels it.
        loader.show();
        get_city();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(signup.this, Login.class);
                startActivity(i);
            }
        });

        spin_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the spinner's adapter is only ever built over City
                // objects.
                City city = (City) parent.getItemAtPosition(position);
                ctId = city.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name_s = name.getText().toString();
                mobile_s = mobile.getText().toString();
                email_s = email.getText().toString();
                r_code = ref_code.getText().toString();
                // Checks stop at the first failure, so only one message appears. For example,
                // mobile "98765" (length 5) shows the 10-digit message and the email is never
                // examined. Only a lower bound of 10 characters is checked.
                if (mobile_s.length() == 0) {
                    ShowSnackbar("Please enter Mobile number.");
                } else if (mobile_s.length() < 10) {
                    ShowSnackbar("Phone no. should be of 10 digits.");
                } else if (email_s.length() == 0) {
                    ShowSnackbar("Please enter email id.");
                } else if (!isValidEmail(email_s)) {
                    ShowSnackbar("Invalid email address.");
                } else if (name_s.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else {
                    // Network availability is checked only after every field has passed.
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

    /**
     * Rejects null or empty input. Otherwise it requires Android's Patterns.EMAIL_ADDRESS to match
     * the whole string, not just part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Requests the city list and rebuilds the spinner from it. The loader shown in onCreate is
     * cancelled on every handled outcome.
     */
    private void get_city()
    {
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.get_city)).setTag("test").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String status = jsonObject.getString("status");
                    if(status.contentEquals("success"))
                    {
                        // The list is reused across fetches so that an existing adapter's backing
                        // list stays the same object.
                        if(CityList == null)
                            CityList = new ArrayList<>();
                        else
                            CityList.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("city_list");
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Each entry needs both city_id and city_name; a missing key throws
                            // into the JSONException branch.
                            CityList.add(new City(jsonObject1.getString("city_id").toString(), jsonObject1.getString("city_name").toString()));
                        }
                        try {
                            // The spinner displays each city's name because City.toString returns
                            // it. The drop-down rows use the platform layout.
                            adapter_ct = new ArrayAdapter<City>(signup.this,R.layout.support_simple_spinner_dropdown_item, CityList);
                            adapter_ct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spin_city.setAdapter(adapter_ct);
                            loader.cancel();
                        } catch (Exception e) {
                        }
                    } else if(status.contentEquals("unsuccess")){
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
     * Sends the form as a GET query. The SignUp string resource is followed directly by "email=",
     * so that resource has to supply the "?" itself. The text fields are percent-encoded; ctId is
     * appended as it stands.
     */
    private void App_Login() {
        String url = getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.SignUp) + "email=" + Uri.encode(email_s) + "&mobile=" + Uri.encode(mobile_s) + "&name=" + Uri.encode(name_s) + "&ref_code=" + Uri.encode(r_code) + "&city_id=" + ctId;
        AndroidNetworking.get(url).setTag("test").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String status = jsonObject.getString("status");
                    if (status.contentEquals("success")) {
                        String msg = jsonObject.getString("msg");
                        String otp = jsonObject.getString("otp");
                        // The otp and mobile number are committed before the otp activity starts,
                        // so they are already stored when it opens.
                        preference.edit().putString("otp", otp).putString("mobile", mobile_s).commit();
                        ShowSnackbar(msg);
                        loader.cancel();
                        // This activity is not finished here, so Back from the otp screen returns
                        // to the filled-in form.
                        Intent i = new Intent(signup.this, otp.class);
                        startActivity(i);
                    } else if (status.contentEquals("unsuccess")) {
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
     * Same custom snackbar as on the search screen: the default text is hidden and a centred white
     * message view is inserted first.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snack = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        View view = snack.getView();
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) view;
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater ninflater = LayoutInflater.from(getApplicationContext());
        View snackview = ninflater.inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView) snackview.findViewById(R.id.image);
        TextView tv2 = (TextView) snackview.findViewById(R.id.tv);
        tv2.setText(msg);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);
        snack.show();
    }

    /**
     * Id and name pair for a spinner row. toString returns the name, which is what ArrayAdapter
     * renders.
     */
    class City {
        String id, name;

        public City(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }
}
