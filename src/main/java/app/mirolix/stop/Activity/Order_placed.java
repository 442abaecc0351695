/*
 * Confirmation screen shown after an order. It starts the check icon's animated drawable, shows
 * the order id, date and saved address, then lists each cart line and the totals. All order data
 * comes from static fields on Cart, which must already hold list, order_id, order_date, discount,
 * cart_total and finalAmt when this activity opens; only the address comes from "Mypreference".
 * Both the home button and Back open Dashboard.
 */
package app.mirolix.stop.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.R;

public class Order_placed extends AppCompatActivity {
    RelativeLayout home;
    TextView detail, address, amount, disc, gtot_amt;
    String add_;
    LinearLayoutManager linearLayoutManager;
    LinearLayout rv, g_tot, discount;
    SharedPreferences preferences;
    ImageView mImgCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);

        detail = findViewById(R.id.detail);
        disc = findViewById(R.id.disc);
        gtot_amt = findViewById(R.id.gtot_Amt);
        address = findViewById(R.id.address);
        amount = findViewById(R.id.totAmt);
        home = findViewById(R.id.home_btn);
        rv = findViewById(R.id.rv);
        g_tot = findViewById(R.id.g_tot);
        discount = findViewById(R.id.discount);

        mImgCheck = findViewById(R.id.check);

        // The cast requires the check image to hold an Animatable drawable; any other drawable
        // type throws ClassCastException here.
        Drawable mDrawable = mImgCheck.getDrawable();
        ((Animatable) mDrawable).start();

        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Null when Login or MainActivity stored a blank address, because putString with null
        // removed the key; setText(null) then shows empty text.
        add_ = preferences.getString("address", null);

        detail.setText("Order Id " + Cart.order_id + " | " + Cart.order_date);
        address.setText(add_);

        setAdapter();

        // Discount is compared as text with "0". For example, "50" shows subtotal, discount and
        // grand total, while "0" hides the grand total and discount rows and puts finalAmt in the
        // amount field.
        if (!Cart.discount.contentEquals("0")) {
            amount.setText("\u20B9" + Cart.cart_total);
            disc.setText("\u20B9" + Cart.discount);
            gtot_amt.setText("\u20B9" + Cart.finalAmt);
        } else {
            g_tot.setVisibility(View.GONE);
            discount.setVisibility(View.GONE);
            amount.setText("\u20B9" + Cart.finalAmt);
        }

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Order_placed.this, Dashboard.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds one row per Cart.list entry directly in the rv layout. Three TextViews, each with
     * width 0 and weight 1 within a weight sum of 3, split the row into equal thirds for name,
     * quantity and price.
     */
    private void setAdapter() {
        for (int i = 0; i < Cart.list.size(); i++) {
            LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());

            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

            horizontalLayout.setWeightSum(3.0f);
            LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            horizontalLayout.setLayoutParams(horizontalLayoutParams);
            rv.addView(horizontalLayout);


            // Each entry is a map read by key; toString throws NullPointerException if
            // product_name, qty, sale_price or discount_price is missing.
            String product_name = Cart.list.get(i).get("product_name").toString();
            TextView txt_ = new TextView(getApplicationContext());
            txt_.setTextSize(14);

            txt_.setText(product_name);

            LinearLayout.LayoutParams txt_right = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            txt_right.gravity = Gravity.CENTER_HORIZONTAL;
            txt_right.weight = 1;

            // setMargins takes pixels, so this gap is 8 px at any screen density.
            horizontalLayoutParams.setMargins(0, 8, 0, 0);

            txt_.setLayoutParams(txt_right);
            horizontalLayout.addView(txt_);

            String qty = Cart.list.get(i).get("qty").toString();
            TextView txt_qty = new TextView(getApplicationContext());
            txt_qty.setTextSize(14);

            txt_qty.setText(qty);

            LinearLayout.LayoutParams txt_qty_right = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            txt_qty_right.gravity = Gravity.CENTER_HORIZONTAL;
            txt_qty_right.weight = 1;
            txt_qty.setLayoutParams(txt_qty_right);
            horizontalLayout.addView(txt_qty);

            String price = Cart.list.get(i).get("sale_price").toString();
            TextView txt_price = new TextView(getApplicationContext());
            txt_price.setTextSize(14);

            // The discount price is shown when its text differs from "0.00"; for example "45.00"
            // shows "₹ 45.00", while "0.00" falls back to sale_price.
            if (!Cart.list.get(i).get("discount_price").toString().contentEquals("0.00")) {
                txt_price.setText("\u20B9 " + Cart.list.get(i).get("discount_price"));
            } else {
                txt_price.setText("\u20B9 " + price);
            }


            LinearLayout.LayoutParams txt_price_right = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            txt_price_right.gravity = Gravity.CENTER_HORIZONTAL;
            txt_price_right.weight = 1;
            txt_price.setLayoutParams(txt_price_right);
            horizontalLayout.addView(txt_price);
        }
    }

    /**
     * Back opens Dashboard rather than returning to the checkout screens, and this activity is not
     * finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Order_placed.this, Dashboard.class);
        startActivity(intent);
    }
}
