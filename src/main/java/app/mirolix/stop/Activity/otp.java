/*
 * Verifies a one-time code for the mobile number stored under "mobile" in the "Mypreference"
 * preferences. onCreate reads that number, starts a 30-second countdown, and wires the resend and
 * next buttons. When startTimer's countdown ends, the countdown text is hidden and the resend link
 * appears. resend_otp asks for a new code and restarts the countdown on success. check_otp sends
 * the entered code with the number; on success it stores "user_id" in the same preferences and
 * opens Society with "_from" set to "otp". Server messages, parse exceptions and network errors
 * all reach the user through ShowSnackbar.
 */
package app.mirolix.stop.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class otp extends AppCompatActivity {

    Button next;
    EditText otp_et;
    SharedPreferences preferences;
    RelativeLayout cl,back;
    TextView res_text,resend;
    CustomLoader loader;
    int time = 30;
    /**
     * otp_2 is reset on each next tap. mob_no is read once in onCreate and may be null when no
     * "mobile" entry exists; string concatenation then puts the text "null" into the request.
     */
    String otp_2,mob_no;
    /**
     * Holds the most recent timer so onDestroy can cancel it. Each startTimer call replaces this
     * reference.
     */
    CountDownTimer waitTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        next = findViewById(R.id.next);
        cl = findViewById(R.id.cl);
        back = findViewById(R.id.back);
        otp_et = findViewById(R.id.otp);
        resend = findViewById(R.id.resend);
        res_text = findViewById(R.id.resend_txt);

        preferences = getSharedPreferences("Mypreference",MODE_PRIVATE);
        mob_no = preferences.getString("mobile",null);
        loader = new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        // Called from onCreate, so the countdown starts again whenever the activity is created.
        startTimer();

      // A resend tap shows the loader and sends the request directly, with no network check before
      // it, unlike the next button.
      resend.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              loader.show();
              resend_otp();
          }
      });


      next.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              otp_2 = otp_et.getText().toString();

              // Only an empty field is rejected here. Any non-empty text is sent as the code.
              if(otp_2.length()==0)
              {
                  ShowSnackbar("Please enter OTP.");
              }
              else if(Utils.isNetworkConnectedAvail(getApplicationContext()))
              {
                  loader.show();
                  check_otp();
              }
              else
              {
                  ShowSnackbar("No Internet Connection.");
              }
          }
      });
    }

    /**
     * Runs for 30000 ms with a tick every 1000 ms. Example: millisUntilFinished 25400 gives seconds
     * 25 and the text "0:25". Seconds are not zero-padded, so 5 seconds left shows "0:5".
     */
    public void startTimer()
    {
        waitTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                res_text.setText("You can resend OTP in 0:" + checkDigit(time) + " seconds.");
                res_text.setText("You can resend OTP in "+seconds/60+":"+seconds%60+
                        " seconds.");
            }

            public void onFinish() {

                // At the end of the countdown, the countdown text is hidden and the resend link is
                // shown.
                res_text.setVisibility(View.INVISIBLE);
                resend.setVisibility(View.VISIBLE);
                cancel();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks from updating this activity's views after it is destroyed. startTimer
        // runs in onCreate, so waitTimer is set by the time this runs.
        waitTimer.cancel();
    }

    /**
     * Pads values of 9 or less with a leading zero. For example, 7 gives "07" and 30 gives "30".
     * Negative values also get the prefix, so -3 gives "0-3".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Sends a GET with "?mobile=" and the stored number. The listener below handles the reply.
     */
    private void resend_otp() {

        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+
                getString(R.string.folder)+getString(R.string.AppLogin)+getString(R.string.resend_otp)+
                "?mobile="+mob_no)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String status = object.getString("status");
                            // Only on "success" is the countdown restarted. After "unsuccess" or
                            // an error the resend link stays visible, so the user can tap it
                            // again.
                            if (status.contentEquals("success")) {
                                String msg = object.getString("msg");
                                ShowSnackbar(msg);
                                loader.cancel();
                                // Hides the link, shows the countdown text and starts a fresh
                                // timer in place of the finished one.
                                resend.setVisibility(View.INVISIBLE);
                                res_text.setVisibility(View.VISIBLE);
                                startTimer();
                            }
                            else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = object.getString("msg");
                                try
                                {
                                    ShowSnackbar(msg);
                                }
                                catch (Exception e)
                                {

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

    private void check_otp() {


        // Sends the entered code and the stored number as the otp and mobile query parameters,
        // appended after the check_opt resource string.
        AndroidNetworking.get(getString(R.string.http)+getString(R.string.server)+
                getString(R.string.folder)+getString(R.string.AppLogin)+getString(R.string.check_opt)+
                "otp="+otp_2+"&mobile="+mob_no)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String status = object.getString("status");
                            if (status.contentEquals("success")) {

                                String user_id = object.getString("user_id");
                                // commit() writes synchronously, so the id is stored before
                                // Society is started.
                                preferences.edit().putString("user_id",user_id).commit();
                               String msg = object.getString("msg");
                               ShowSnackbar(msg);
                                loader.cancel();
                                // Society is started without finishing this activity, so the code
                                // screen remains on the back stack.
                                Intent intent = new Intent(otp.this,Society.class);
                                intent.putExtra("_from","otp");
                                startActivity(intent);
                            }
                            else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = object.getString("msg");
                                try
                                {
                                    ShowSnackbar(msg);
                                }
                                catch (Exception e)
                                {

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
     * Same custom snackbar as the other screens: a long-duration snackbar on cl with the default
     * text hidden and snackbar_custom inserted at index 0.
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
