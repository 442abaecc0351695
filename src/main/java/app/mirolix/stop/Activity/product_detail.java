/*
 * Shows one product's details fetched from the server and lets the user add one unit of it to the
 * cart. onCreate reads the "pid" and "_from" extras and, if the network is up, calls
 * getProductDetail. That call fills the name, unit, description, prices and image, and stores
 * category_id and product_id. The add button passes those ids to addToCart, which sends qty=1. On
 * success addToCart saves "cart_count" to preferences and writes it to the badge on Dashboard or
 * Product_list, chosen by request_from. Both requests read the static user_id and soc_id fields of
 * dashboard_frag. The full-screen loader covers the detail fetch, and small_loader2 covers the
 * add.
 */
package app.mirolix.stop.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class product_detail extends AppCompatActivity {


    /**
     * ll is the anchor view for every snackbar on this screen.
     */
    TextView  name, size, price,disc_price,desc;RelativeLayout ll;
    Button add;
    /**
     * small_loader spins over the image until Picasso reports success. small_loader2 takes the add
     * button's place while addToCart runs.
     */
    ProgressBar small_loader,small_loader2;
    ImageView pimg;
    /**
     * Comes from the intent and selects the product for the detail request.
     */
    String pid;
    CustomLoader loader;RelativeLayout close;
    /**
     * category_id and product_id are filled only by a successful detail reply. An add tap before
     * that sends "null" for both in the query.
     */
    String product_id,category_id,request_from;
    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        loader = new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);

        close = findViewById(R.id.close);
        small_loader = findViewById(R.id.loaderSmall);
        small_loader2 = findViewById(R.id.loaderSmall2);
        ll = findViewById(R.id.ll);
        name = findViewById(R.id.name);
        size = findViewById(R.id.size);
        pimg = findViewById(R.id.pimg);
        price = findViewById(R.id.price);
        disc_price = findViewById(R.id.disc_price);
        desc = findViewById(R.id.desc);
        add = findViewById(R.id.add);
        preferences = getApplicationContext().getSharedPreferences("Mypreference",MODE_PRIVATE);

        // A screen that passes no "_from" was opened from Dashboard.
        pid = getIntent().getStringExtra("pid");
        request_from = getIntent().getStringExtra("_from");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

       // If the network is down when the screen opens, only the snackbar is shown and the detail
       // request is not sent again later.
       if(Utils.isNetworkConnectedAvail(getApplicationContext()))
       {
           loader.show();
           getProductDetail();
       }
       else {
           ShowSnackbar("No Internet Connection.");
       }


       add.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(Utils.isNetworkConnectedAvail(getApplicationContext()))
               {
                   // Hiding the button while small_loader2 spins prevents repeat taps. The button
                   // is restored when the answer or the error arrives.
                   add.setVisibility(View.INVISIBLE);
                   small_loader2.setVisibility(View.VISIBLE);
                   addToCart(category_id,product_id);
               }
               else
               {
                   ShowSnackbar("No Internet Connection.");
               }
           }
       });

    }

    /**
     * Sends a GET with user and society ids from dashboard_frag, the given category and product
     * ids, and a fixed qty=1. Each tap adds one more unit.
     */
    private void addToCart(String cid, String pid) {
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) +
                getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.add_cart) +
                "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id +
                "&category_id="+cid+"&product_id="+pid+"&qty=1")
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        // Cancels the full-screen loader first, on every response, before the
                        // reply is parsed.
                        loader.cancel();

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            String status = object.getString("status");
                            if (status.contentEquals("success")) {

                                // The count is kept as the server's string, saved with a
                                // synchronous commit, and then shown on a badge.
                                String cart_count = object.getString("cart_count");
                                preferences.edit().putString("cart_count",cart_count).commit();

                                add.setVisibility(View.VISIBLE);
                                small_loader2.setVisibility(View.GONE);
                                String msg = object.getString("msg");
                                try
                                {
                                    ShowSnackbar(msg);
                                }
                                catch (Exception e)
                                {

                                }

                                // "dashboard" (or no origin) updates Dashboard.badge. Any other
                                // value updates Product_list.badge2.
                                if(request_from == null || request_from.contentEquals("dashboard"))
                                {
                                   // Dashboard.badge and Product_list.badge2 are static TextView
                                   // fields on those classes. The text is written through them
                                   // rather than sent back as a result.
                                   Dashboard.badge.setText(cart_count);
                                }
                                else
                                {
                                   Product_list.badge2.setText(cart_count);
                                }


                            }
                            else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                add.setVisibility(View.VISIBLE);
                                small_loader2.setVisibility(View.GONE);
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
                            // The loader was already cancelled at the top of onResponse, so only
                            // the button and the small spinner are restored here.
                            e.printStackTrace();
                            add.setVisibility(View.VISIBLE);
                            small_loader2.setVisibility(View.GONE);
                            ShowSnackbar(String.valueOf(e));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        add.setVisibility(View.VISIBLE);
                        small_loader2.setVisibility(View.GONE);
                        ShowSnackbar(anError.toString());

                    }
                });

    }


    /**
     * Requests details for pid, using the same user and society ids as addToCart. The views are
     * filled in the listener.
     */
    private void getProductDetail() {
        AndroidNetworking.get(getString(R.string.http) + getString(R.string.server) +
                getString(R.string.folder) + getString(R.string.AppLogin) + getString(R.string.product_detail) +
                "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id +
                "&product_id="+pid)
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
                                // Every key read below must be present. A missing one throws
                                // JSONException before any view is filled; the catch then cancels
                                // the loader.
                                JSONObject detail = object.getJSONObject("product_detail");

                                category_id = detail.getString("category_id");
                                String category_name = detail.getString("category_name");
                                product_id = detail.getString("product_id");
                                String product_name = detail.getString("product_name");
                                String product_url = detail.getString("product_url");
                                String product_desc = detail.getString("product_desc");
                                String unit_id = detail.getString("unit_id");
                                String unit_name = detail.getString("unit_name");
                                String sale_price = detail.getString("sale_price");
                                String discount = detail.getString("discount_price");

                                // The loader is cancelled only after every key has been read, so a
                                // failed read leaves it to the catch block.
                                loader.cancel();

                                name.setText(product_name);
                                size.setText(unit_name);
                                desc.setText(product_desc);
                                // Both prices are shown as the server's text with a rupee prefix.
                                // No number formatting is applied.
                                price.setText("₹ "+sale_price);

                                // Only the exact text "0" means no discount, because the
                                // comparison is on strings, so "0.00" counts as a discount.
                                // Example: sale "100" and discount "80" show a green "₹ 80" and a
                                // struck-through "₹ 100". Discount "0" hides disc_price and leaves
                                // the price plain.
                                if(!discount.toString().contentEquals("0")) {
                                    disc_price.setText("₹ "+discount);
                                    disc_price.setTextColor(getResources().getColor(R.color.green));
                                    price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                else
                                {
                                    // INVISIBLE keeps the view's space in the layout, so the views
                                    // around it do not move.
                                    disc_price.setVisibility(View.INVISIBLE);
                                }

                                // small_loader is hidden only when the image loads. The empty
                                // onError leaves the spinner visible if loading fails.
                                Picasso.with(getApplicationContext()).load(product_url).into(pimg, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        small_loader.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });


                            }
                            else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = object.getString("msg");
                                ShowSnackbar(msg);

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
     * Builds the custom snackbar on ll: long duration, default text hidden, snackbar_custom
     * inserted at index 0 with the message centred in white.
     */
    public void ShowSnackbar(String msg) {
        Snackbar snackBar = Snackbar.make(ll, "", Snackbar.LENGTH_LONG);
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
