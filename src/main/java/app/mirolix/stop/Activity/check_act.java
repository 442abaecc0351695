/*
 * Shows the outcome of an operation passed in through the intent: the resp and status extras fill
 * two text views, the msg extra appears in a custom Snackbar, and the check image's drawable
 * starts its animation. The home button and back navigation both open Dashboard.
 */
package app.mirolix.stop.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.R;

public class check_act extends AppCompatActivity {
    ImageView mImgCheck;
    TextView msg, status;
    RelativeLayout rl, home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_act);
        mImgCheck = (ImageView) findViewById(R.id.check);
        msg = (TextView) findViewById(R.id.msg);
        status = (TextView) findViewById(R.id.status);
        rl = (RelativeLayout) findViewById(R.id.rl);
        home = (RelativeLayout) findViewById(R.id.home);

        Drawable drawable = mImgCheck.getDrawable();
        ((Animatable) drawable).start();

        Intent intent = getIntent();
        String _msg = intent.getStringExtra("resp");
        String stats = intent.getStringExtra("status");
        String msg_data = intent.getStringExtra("msg");

        msg.setText(_msg);
        status.setText(stats);

        // A missing msg extra still shows the bar, with empty text.
        ShowSnackbar(msg_data);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(check_act.this, Dashboard.class);
                startActivity(intent);
            }
        });
    }

    public void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tvs = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tvs.setVisibility(View.INVISIBLE);

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View snackview = li.inflate(R.layout.snackbar_custom, null);

        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView tv = (TextView) snackview.findViewById(R.id.tv);

        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackview, 0);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this screen first, then Dashboard is started, so back lands on Dashboard
        // rather than the previous screen.
        startActivity(new Intent(this, Dashboard.class));
    }
}
