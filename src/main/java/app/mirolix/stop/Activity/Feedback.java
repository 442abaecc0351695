/*
 * Lets the user rate an order, identified by the "o_id" extra, and write a comment. Moving the
 * rating bar shows a word label for the current score. Submitting requires a non-zero rating,
 * non-empty text and a network, then sends user id, order id, stars and comment in a GET request.
 * The user id is read from `dashboard_frag.user_id`. Both the "success" and "unsuccess" replies
 * cancel the loader and show the server's "msg" in the custom snackbar, and the screen stays open
 * either way.
 */
package app.mirolix.stop.Activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AppCompatActivity {
    RelativeLayout back;
    Button submit;
    TextView rate, orderId;
    RatingBar ratingBar;
    LinearLayout ll;
    EditText feedback;
    CustomLoader loader;
    String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        ratingBar = (RatingBar) findViewById(R.id.simpleRatingBar);
        rate = (TextView) findViewById(R.id.rating);
        back = (RelativeLayout) findViewById(R.id.back);
        feedback = (EditText) findViewById(R.id.feedback);
        submit = (Button) findViewById(R.id.submit);
        ll = (LinearLayout) findViewById(R.id.ll);
        orderId = (TextView) findViewById(R.id.oid);
        // The label stays hidden until the rating first changes.
        rate.setVisibility(View.GONE);

        oid = getIntent().getStringExtra("o_id");
        orderId.setText("Order Id - " + oid);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rate.setVisibility(View.VISIBLE);
                // `&&` binds tighter than `||`, so the bands are: below 2 "VERY BAD", 2 up to but
                // not including 3 "BAD", 3 to below 4 "AVERAGE", 4 to below 5 "GOOD", and exactly
                // 5 "AWESOME". A rating of 3.5 therefore reads "AVERAGE".
                if (v < 2){
                    rate.setText("VERY BAD");
                }else if (v > 2 && v < 3 || v == 2){
                    rate.setText("BAD");
                }else if (v > 3 && v < 4 || v == 3){
                    rate.setText("AVERAGE");
                }else if (v > 4 && v < 5 || v == 4){
                    rate.setText("GOOD");
                }else if (v == 5){
                    rate.setText("AWESOME");
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rating of 0 is taken to mean the user has not rated yet.
                if (ratingBar.getRating() == 0){
                    ShowSnackbar("Please rate us.");
                }else if (feedback.getText().toString().isEmpty()){
                    ShowSnackbar("Please enter feedback.");
                }else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        Submit_();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

    }

    private void Submit_() {
        // The float rating is concatenated as text, so 4 stars are sent as "4.0". Only the comment
        // is passed through `Uri.encode`; the order id and user id go in unencoded.
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) + getString(R.string.folder) +
                getString(R.string.AppLogin) + getString(R.string.order_feedback_php) + "user_id=" + dashboard_frag.user_id + "&order_id=" +
                oid + "&star_count=" + ratingBar.getRating() + "&feedback_comment=" + Uri.encode(feedback.getText().toString()))
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String status = object.getString("status");
                            // The success and "unsuccess" branches behave the same way; only the
                            // server's message differs.
                            if (status.contentEquals("success")) {
                                loader.cancel();
                                String msg = object.getString("msg");
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }

                            } else if (status.contentEquals("unsuccess")) {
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
                            // The parse exception's `toString()` text is shown to the user.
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
        // The snackbar is anchored to the `ll` layout. The stock text view is hidden and the
        // custom view inserted at index 0 carries the centred white message.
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
