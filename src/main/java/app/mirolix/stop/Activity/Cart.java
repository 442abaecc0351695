/*
 * Shows the signed-in user's cart and lets them set a delivery address, apply a coupon, choose a
 * payment mode and place the order. onCreate reads the saved address and cart count from shared
 * preferences, binds the views and builds three dialogs, then calls getMyCart to fill the static
 * list and the RecyclerView. Coupon flow: getcoupon loads the offers into dialog2, and its submit
 * button calls apply_promo, which stores the coupon id, discount and final amount in fields. Cash
 * on delivery goes through place_order. Online payment runs Checksum, gen_checksum,
 * InitializePayment, the Paytm SDK screen and then confirm_order. The loader shown before most
 * requests is cancelled in their handlers, and many views and values are public static so code
 * outside this activity can reach them.
 */
package app.mirolix.stop.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mirolix.stop.Adapter.cart_list_adapter;
import app.mirolix.stop.Adapter.coupon_adapter;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends AppCompatActivity {
    /**
     * Text typed in the coupon dialog. It is sent to apply_coupon and again with the order
     * requests, and it is reset to "" when no coupon counts toward the order.
     */
    String promoCode;
    /**
     * These are public static so code outside the activity can update the coupon row. They are
     * reassigned in each onCreate.
     */
    public static TextView price_tv,coupon_tv;
    TextView code,discount_tv,disc,address,change_tv;
    /**
     * add_ holds the saved address, or null when none exists. The order click refuses to proceed
     * while it is null. coupon_id and coupon_code are filled only by a successful apply_promo.
     */
    String add_,c_count,coupon_id,coupon_code;
    /**
     * These are filled from coupon_detail in apply_promo. Because they are static they outlive the
     * activity, so onCreate nulls final_amount. The order click then treats the coupon as absent
     * until apply_promo succeeds again in this visit.
     */
    public static String cart_total,discount,final_amount;
    /**
     * Holds "no" until apply_promo succeeds and sets it to "yes". The order click compares against
     * "no" to decide whether to send zeroed coupon fields.
     */
    public static String coupon_applied="no";
    RecyclerView rv;
    public static LinearLayout apply;
    public static ImageView img_icon;
    LinearLayout change;
    LinearLayoutManager linearLayoutManager;
    RelativeLayout back;
    public static TextView tot_amt,fin_amt;
    /**
     * These are filled from the order response, or from the gateway bundle, just before
     * Order_placed is started.
     */
    public static String finalAmt, order_id, order_date;
    LinearLayout cl,empty_cart;
    RelativeLayout order;
    TextView sel_mode;
    LinearLayout mode,total;
    /**
     * Holds the "_from" intent extra. The response handlers compare it with "dashboard" and
     * "order" to pick which cart badge to update.
     */
    public static String request_from;
    /**
     * Set in onCreate to the SDK's production service. InitializePayment initializes it with the
     * order and starts the transaction on it.
     */
    PaytmPGService pgService;
    CustomLoader loader;
    SharedPreferences preferences;
    public static RelativeLayout code_disc,savings;
    /**
     * Holds one map per cart row, keyed by the JSON field names. getMyCart clears and refills it
     * before handing it to cart_list_adapter.
     */
    public static ArrayList<HashMap<String, String>> list = new ArrayList<>();
    ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Holds one map per offered coupon with coupon_id, coupon_code and coupon_desc. getcoupon
     * clears and refills it.
     */
    public static ArrayList<HashMap<String, String>> couponlist = new ArrayList<>();
    /**
     * The three dialogs are built once per onCreate. Their views sit in static fields of the
     * dialog classes, so each new construction rebinds those fields to the newest dialog.
     */
    public static AlertDialog dialog;
    public static AlertDialog2 dialog2;
    public static AlertDialogmode dialogMode;
    /**
     * Coupon dialog with a code field, a submit button, a close button and a list of offers. The
     * outer activity reaches the views through its static fields after construction.
     */
    public static class AlertDialog2 extends Dialog {
        LinearLayoutManager linearLayoutManager;
        public static Button submit;
        public static RelativeLayout close;
        public static EditText promo;
        public static RecyclerView rv;

        /**
         * Inflates the coupon layout, looks up its views and gives the list a vertical
         * LinearLayoutManager. The list needs a layout manager before getcoupon sets an adapter on
         * it.
         */
        public AlertDialog2(Context context, int themeResId) {
            super(context, themeResId);
            this.setContentView(R.layout.dialog_couponnew);
            close = (RelativeLayout) this.findViewById(R.id.close_btn);
            promo=(EditText)this.findViewById(R.id.code);
            submit=(Button)this.findViewById(R.id.submit);
            rv=(RecyclerView)this.findViewById(R.id.rv);
            linearLayoutManager = new LinearLayoutManager(context);
            rv.setLayoutManager(linearLayoutManager);

        }
    }
    /**
     * Payment-mode dialog with a close button and two radio buttons. The order button reads the
     * mode label that these buttons set.
     */
    public static class AlertDialogmode extends Dialog {

        public static RelativeLayout rl,close;
        public static RadioButton cod,online;
        /**
         * Inflates the mode layout and stores the close button, container and both radio buttons
         * in the static fields.
         */
        public AlertDialogmode(Context context, int themeResId) {
            super(context, themeResId);
            this.setContentView(R.layout.dialog_mode);
            close = (RelativeLayout) this.findViewById(R.id.close_btn);
            rl=(RelativeLayout)this.findViewById(R.id.rl);
            cod=(RadioButton) this.findViewById(R.id.cod);
            online=(RadioButton) this.findViewById(R.id.online);

        }
    }
    /**
     * Dialog for entering a delivery address. Its submit button is wired in onCreate to call
     * change_address.
     */
    public static class AlertDialog extends Dialog {

        public static RelativeLayout rl,close;
        public static EditText addr;
        public static Button submit;
        /**
         * Inflates the address layout and stores the close button, container, text field and
         * submit button in the static fields.
         */
        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.setContentView(R.layout.dialog_address);
            close = (RelativeLayout) this.findViewById(R.id.close_btn);
            rl=(RelativeLayout)this.findViewById(R.id.rl);
            addr=(EditText)this.findViewById(R.id.addr);
            submit=(Button)this.findViewById(R.id.submit);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // pgService must exist before InitializePayment calls initialize and
        // startPaymentTransaction on it.
        pgService= PaytmPGService.getProductionService();
        rv = (RecyclerView) findViewById(R.id._list);
        empty_cart=(LinearLayout) findViewById(R.id.empty_cart);
        cl=(LinearLayout)findViewById(R.id.cl);
        back=(RelativeLayout)findViewById(R.id.back);
        tot_amt=(TextView)findViewById(R.id.tot_amt);
        fin_amt=(TextView)findViewById(R.id.fin_amt);
        apply=(LinearLayout)findViewById(R.id.apply);
        change=(LinearLayout)findViewById(R.id.change);
        address=(TextView)findViewById(R.id.address);
        disc=(TextView)findViewById(R.id.disc_);
        discount_tv=(TextView)findViewById(R.id.disc);
        code=(TextView)findViewById(R.id.code);
        coupon_tv=(TextView)findViewById(R.id.cpn_txt);
        price_tv=(TextView)findViewById(R.id.d_tv);
        img_icon=(ImageView)findViewById(R.id.img);
        change_tv=(TextView)findViewById(R.id.changtv);
        order=(RelativeLayout)findViewById(R.id.order);
        code_disc=(RelativeLayout)findViewById(R.id.code_disc);
        savings=(RelativeLayout)findViewById(R.id.savings);
        total=(LinearLayout)findViewById(R.id.total);
        mode=(LinearLayout)findViewById(R.id.mode);
        sel_mode=(TextView)findViewById(R.id.sel_mode);
        mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);



        Intent intent=getIntent();
        // Read once here and used later only in string comparisons inside the network handlers.
        request_from=intent.getStringExtra("_from");

        // The translucent, titleless theme lets each dialog's own layout cover the whole window.
        dialog = new AlertDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog2 = new AlertDialog2(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialogMode = new AlertDialogmode(this, android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // No default is given, so a user who has never saved an address gets null. That null turns
        // the label into "ADD" and blocks ordering.
        add_=preferences.getString("address",null);
        // Resetting the static final_amount makes the order click fall back to zero discount
        // unless a coupon is applied during this visit.
        final_amount=null;
        // The value is read without a default, so the check below relies on cart_count having been
        // stored earlier. getMyCart, change_address and both order paths write this key.
        c_count=preferences.getString("cart_count",null);

        // COD is preselected, so the order button can proceed even if the mode dialog is never
        // opened.
        sel_mode.setText("COD");

        // An empty cart ("0") hides the coupon row and the totals block. INVISIBLE keeps their
        // space in the layout, unlike GONE.
        if(c_count.contentEquals("0")){
            apply.setVisibility(View.INVISIBLE);
            total.setVisibility(View.INVISIBLE);
        }else{
            apply.setVisibility(View.VISIBLE);
            total.setVisibility(View.VISIBLE);
        }


        // The application context is enough here because the layout manager only measures and
        // positions the rows.
        linearLayoutManager= new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // First swaps the "SERIF" default typeface for the bundled font, then walks the content
        // view to apply fonts to the views already inflated.
        ReplaceFont.ReplaceDefaultFont(Cart.this, "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));

        // With no saved address the action label reads "ADD". change_address switches it to
        // "CHANGE" once the server accepts an address.
        if(add_!=null){
            address.setText(add_);
        }else{
            change_tv.setText("ADD");
        }

        loader = new CustomLoader(Cart.this, android.R.style.Theme_Translucent_NoTitleBar);
        // The cart is requested only when a connection is reported. getMyCart stops the shimmer
        // and swaps in either the list or the empty-cart view.
        if(Utils.isNetworkConnectedAvail(getApplicationContext())){
            getMyCart();
        }else{
            ShowSnackbar("No Internet Connection.");
        }

        // -------------------------------back pressed--------------------------
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        //---------------address functionality in dialog-------------------------
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close and submit listeners are set again on every open. setOnClickListener
                // replaces the earlier listener, so repeated opens never stack handlers.
                dialog.show();
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                AlertDialog.submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String address = AlertDialog.addr.getText().toString();

                             // Only an empty field is rejected here. Any other text is sent as
                             // typed and checked by the server.
                             if (address.length() == 0) {
                            ShowSnackbar("Please enter Address.");
                        } else {
                            if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                            // The loader shown here is cancelled in every handler of
                            // change_address.
                            loader.show();
                            change_address(address);
                             }else{
                                    Toast.makeText(Cart.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                                 }
                        }
                    }
                });

            }
        });

        //---------------------promo code functionality in dialog------------------
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coupon dialog is not shown yet. getcoupon opens it only after the offer list
                // has loaded.
                loader.show();
                getcoupon();
                dialog2.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                    }
                });
                dialog2.submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The code is read at submit time with no local check, so an empty code
                        // still goes to the server, which answers with a message.
                        promoCode= dialog2.promo.getText().toString();
                        if(Utils.isNetworkConnectedAvail(getApplicationContext())){
                            loader.show();
                            apply_promo();
                        }else{
                            ShowSnackbar("No Internet Connection.");
                        }


                    }
                });

            }
        });

        //-----------------------place_order---------------
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add_ is updated by change_address, so an address added in the dialog during this
                // visit unlocks ordering straight away.
                if(add_==null){
                    ShowSnackbar("Please add your address before order.");
                }else if(sel_mode.getText().toString().isEmpty()){
                    ShowSnackbar("Select your payment mode.");
                }else{
                    if(Utils.isNetworkConnectedAvail(getApplicationContext())){
                        // The label text picks the path, and it must match the exact strings
                        // written by the mode dialog's radio listeners.
                        if(sel_mode.getText().toString().contentEquals("COD")){
                        loader.show();
                        // If any coupon value is missing or no coupon was applied, the request
                        // sends coupon_id 0, discount 0 and an empty code. For example, with no
                        // coupon applied, final_amount is still null from onCreate, so this branch
                        // runs.
                        if (coupon_id == null || discount == null || final_amount == null || coupon_applied.contentEquals("no")) {
                            coupon_id="0";
                            discount="0";
                            promoCode="";
                        }
                        // The loader shown above stays up until place_order's response or error
                        // handler cancels it.
                        place_order();}

                        else if(sel_mode.getText().toString().contentEquals("Online Payment")){
                            loader.show();
                            // This uses the same fallback as the COD branch, so gen_checksum gets
                            // the same coupon fields that place_order would.
                            if (coupon_id == null || discount == null || final_amount == null || coupon_applied.contentEquals("no")) {
                                coupon_id="0";
                                discount="0";
                                promoCode="";
                            }
                            Checksum();

                        }

                    }else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        //-----------------mode dialog------------------------------------------------
        mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The radio listeners are replaced on each open. Each listener only writes the
                // label when its button becomes checked and leaves the dialog open, so close
                // dismisses it.
                dialogMode.show();
                dialogMode.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogMode.dismiss();
                    }
                });
                dialogMode.cod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b){
                            sel_mode.setText("COD");
                        }
                    }
                });
                dialogMode.online.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b){
                            sel_mode.setText("Online Payment");
                        }
                    }
                });
            }
        });
    }

    /**
     * Collects the merchant id and the customer id, which is the user id held by dashboard_frag,
     * then asks the server for a payment checksum. The loader is already showing from the click,
     * and showing it again keeps it up.
     */
    private void Checksum() {

        loader.show();
        String mid = "YOUR_PAYTM_MID";
        String custId = dashboard_frag.user_id;
        gen_checksum(mid, custId);
    }

    /**
     * Asks the server to create the order and sign it for the gateway. The request carries the
     * same user, society and coupon fields as the COD order, but with payment_method=PAYTM. On
     * "success" it reads the checksum, the order id and the server's final amount, then starts the
     * gateway. On "fail" it shows the server's message.
     */
    private void gen_checksum(final String mid, final String user_id) {
        String normal = getString(R.string.http);
        String url = getString(R.string.server);
        String folder = getString(R.string.folder);
        String app_folder = getString(R.string.AppLogin);
        String gen_check = getString(R.string.generateChecksum);

        AndroidNetworking.get(normal + url + folder + app_folder+gen_check+"?user_id="+ dashboard_frag.user_id+"&society_id="+dashboard_frag.soc_id+"&coupon_code="+promoCode+"&coupon_id="+coupon_id+"&discount="+discount+"&final_amount="+final_amount+"&payment_method=PAYTM")
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                // The results of these getString calls are discarded, but each
                                // call still throws if its key is absent. A "success" reply
                                // missing msg, payt_STATUS, order_date or order_status therefore
                                // ends in the catch block.
                                jsonObject.getString("msg");
                                String CHECKSUMHASH = jsonObject.getString("CHECKSUMHASH");
                                String ORDER_ID = jsonObject.getString("ORDER_ID");
                                jsonObject.getString("payt_STATUS");
                                JSONObject order_detail=jsonObject.getJSONObject("order_detail");
                                order_detail.getString("order_date");
                                // This local variable shadows the static field. The transaction
                                // amount is the one the server computed, not the value held on the
                                // client.
                                String final_amount=order_detail.getString("final_amount");
                                order_detail.getString("order_status");
                                String custId= user_id;
                                // The gateway callback address ends with the server's order id, so
                                // the callback is tied to this order.
                                String callBackUrl = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDER_ID;
                                 // The loader is cancelled before the gateway screen opens.
                                 // onTransactionResponse shows it again while the order is
                                 // confirmed.
                                 loader.cancel();
                                InitializePayment(mid, ORDER_ID, custId, callBackUrl, CHECKSUMHASH,final_amount);

                            }else if(status.contentEquals("fail")){
                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                ShowSnackbar(msg);

                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure only closes the loader and shows no message to the
                        // user.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds the parameter map the Paytm SDK needs, wraps it in a PaytmOrder and starts the
     * transaction on pgService. The server checksum is sent with the other values for the gateway
     * to check.
     */
    private void InitializePayment(String MId,String Order_id,
                                   String Id, String CallBackUrl, String CheckSumHash,String TXN_amount) {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", MId);
        paramMap.put("ORDER_ID", Order_id);
        paramMap.put("CUST_ID", Id);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("TXN_AMOUNT", TXN_amount);
        paramMap.put("WEBSITE", "DEFAULT");
        paramMap.put("INDUSTRY_TYPE_ID", "Retail");
        paramMap.put("CALLBACK_URL",CallBackUrl);
        paramMap.put("CHECKSUMHASH", CheckSumHash);
        // The cast is valid because paramMap was created as a HashMap just above.
        PaytmOrder paytmOrder = new PaytmOrder((HashMap<String, String>) paramMap);
        // The service must be initialized with the order before startPaymentTransaction is called.
        pgService.initialize(paytmOrder,null);


        // Of the callbacks, only onTransactionResponse and onBackPressedCancelTransaction do
        // anything. Errors and cancellations leave the user on this screen.
        pgService.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            /*Call Backs*/
            public void someUIErrorOccurred(String inErrorMessage) {
            }

            // The gateway's result bundle is forwarded field by field so the server can confirm
            // the payment. The loader shown here is cancelled in confirm_order's handlers.
            public void onTransactionResponse(Bundle inResponse) {
                loader.show();
                confirm_order(inResponse.getString("RESPMSG"),inResponse.getString("ORDERID"),
                        inResponse.getString("CHECKSUMHASH"),inResponse.getString("STATUS"),
                        inResponse.getString("TXNAMOUNT"),inResponse.getString("TXNDATE"),
                        inResponse.getString("MID"),inResponse.getString("TXNID"));

            }

            public void networkNotAvailable() {
            }

            public void clientAuthenticationFailed(String inErrorMessage) {
            }

            public void onErrorLoadingWebPage(int iniErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
            }

            // Backing out of the gateway opens Dashboard on top of the stack instead of returning
            // to the cart.
            public void onBackPressedCancelTransaction() {
                Intent i = new Intent(Cart.this, Dashboard.class);
                startActivity(i);

            }

            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
            }

        });
    }

    /**
     * Places a cash-on-delivery order. The request carries the user and society ids, the coupon
     * fields and payment_method=cod. On "success" it keeps the order details in the static fields,
     * zeroes the stored cart count and the badges, and opens Order_placed. On "unsuccess" it shows
     * the server message.
     */
    private void place_order() {

        String normal = getString(R.string.http);
        String url = getString(R.string.server);
        String folder = getString(R.string.folder);
        String app_folder = getString(R.string.AppLogin);
        String place_order=getString(R.string.place_order);

        AndroidNetworking.get(normal + url + folder + app_folder+place_order+"?user_id="+ dashboard_frag.user_id+"&society_id="+dashboard_frag.soc_id+"&coupon_code="+promoCode+"&coupon_id="+coupon_id+"&discount="+discount+"&final_amount="+final_amount+"&payment_method=cod")
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                JSONObject order_detail=jsonObject.getJSONObject("order_detail");
                                order_id=order_detail.getString("order_id");
                                order_date=order_detail.getString("order_date");
                                finalAmt=order_detail.getString("final_amount");
                                String msg = jsonObject.getString("msg");

                                loader.cancel();
                                // commit writes synchronously, so the zero count is on disk before
                                // Order_placed starts.
                                preferences.edit()
                                        .putString("cart_count", "0")
                                        .commit();

                                // Coming from "dashboard", only Dashboard.badge is reset. Coming
                                // from "order", only Dashboard.badge is reset as well. From any
                                // other screen, Product_list.badge2 is also reset.
                                if(request_from.contentEquals("dashboard")){
                                    Dashboard.badge.setText("0");

                                }else{
                                    if(!request_from.contentEquals("order")){
                                        Product_list.badge2.setText("0");
                                    }
                                    Dashboard.badge.setText("0");

                                }
                                ShowSnackbar(msg);

                                Intent intent=new Intent(Cart.this,Order_placed.class);
                                startActivity(intent);

                            }else if(status.contentEquals("unsuccess")){
                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                ShowSnackbar(msg);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            loader.cancel();
                            // A malformed reply or a missing key shows the exception text in the
                            // snackbar.
                            ShowSnackbar(String.valueOf(ex));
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
     * Sends the gateway's result to the server to confirm the order. Only the checksum and the
     * date are URI-encoded, because they can hold characters that are not allowed in a query. On
     * "success" it zeroes the stored cart count, keeps the order details from the gateway values
     * and opens Order_placed. On "unsuccess" it opens check_act with the response message, status
     * and server message.
     */
    private void confirm_order(final String resp,final String orderid,final String checksum,final String sts,final String amt,final String date,final String mid,final String txnid) {

        String normal = getString(R.string.http);
        String url = getString(R.string.server);
        String folder = getString(R.string.folder);
        String app_folder = getString(R.string.AppLogin);
        String order_confirm=getString(R.string.order_confirm);

        AndroidNetworking.get(normal + url + folder + app_folder+order_confirm+"?ORDERID="+orderid+"&STATUS="+sts+"&CHECKSUMHASH="+Uri.encode(checksum)+"&TXNAMOUNT="+amt+"&TXNDATE="+Uri.encode(date)+"&MID="+mid+"&TXNID="+txnid)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                loader.cancel();
                                // The result is discarded, but a "success" reply without msg still
                                // throws and goes to the catch block.
                                jsonObject.getString("msg");
                                preferences.edit()
                                        .putString("cart_count", "0")
                                        .commit();

                                // Unlike place_order, these values come from the gateway bundle,
                                // not from a server order_detail object.
                                order_id=orderid;
                                order_date=date;
                                finalAmt=amt;

                                Intent intent=new Intent(Cart.this,Order_placed.class);
                                startActivity(intent);

                            }else if(status.contentEquals("unsuccess")){
                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                ShowSnackbar(msg);
                                // check_act gets the gateway's RESPMSG, its STATUS and the
                                // server's message as extras.
                                Intent intent=new Intent(Cart.this,check_act.class);
                                intent.putExtra("resp",resp);
                                intent.putExtra("status",sts);
                                intent.putExtra("msg",msg);
                                startActivity(intent);

                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            loader.cancel();
                            ShowSnackbar(String.valueOf(ex));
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
     * Loads the coupons available to this user and society into couponlist, binds them to
     * dialog2's list and only then shows the dialog. A "success" reply with an empty array still
     * opens the dialog with an empty list.
     */
    private void getcoupon() {
        String normal = getString(R.string.http);
        String url = getString(R.string.server);
        String folder = getString(R.string.folder);
        String app_folder = getString(R.string.AppLogin);
        String get_coupons = getString(R.string.get_coupons);


        AndroidNetworking.get(normal + url + folder + app_folder + get_coupons + "?user_id=" + dashboard_frag.user_id+"&society_id="+dashboard_frag.soc_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing stops a second open of the dialog from
                        // duplicating the earlier offers.
                        if (couponlist != null) {
                            couponlist.clear();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                JSONArray array = jsonObject.getJSONArray("coupon_lists");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jo_inside = array.getJSONObject(i);
                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("coupon_id", jo_inside.getString("coupon_id"));
                                    item.put("coupon_code", jo_inside.getString("coupon_code"));
                                    item.put("coupon_desc", jo_inside.getString("coupon_desc"));
                                    couponlist.add(item);
                                }
                                loader.cancel();

                                // A new adapter is built on each load, and it gets the shared
                                // static list.
                                coupon_adapter adapter = new coupon_adapter(getApplicationContext(), couponlist);
                                dialog2.rv.setAdapter(adapter);
                                dialog2.show();

                            } else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                ShowSnackbar(msg);
                                // With no coupons on offer, the dialog is dismissed, even though
                                // it was never shown on this path.
                                dialog2.dismiss();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            loader.cancel();
                            ShowSnackbar(String.valueOf(ex));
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
     * Sends the typed code to the server. On "success" it stores coupon_detail in the fields and
     * the static amounts, rewrites the totals and coupon row, and sets coupon_applied to "yes".
     * For example, cart_total 500, discount 50 and final_amount 450 show "₹ 500", "-₹ 50" and "₹
     * 450".
     */
    private void apply_promo() {
        String normal = getString(R.string.http);
        String url = getString(R.string.server);
        String folder = getString(R.string.folder);
        String app_folder = getString(R.string.AppLogin);
        String apply_coupon = getString(R.string.apply_coupon);


        AndroidNetworking.get(normal + url + folder + app_folder + apply_coupon + "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id + "&coupon_code=" + promoCode)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                String msg = jsonObject.getString("msg");
                                JSONObject jo = jsonObject.getJSONObject("coupon_detail");
                                coupon_id = jo.getString("coupon_id");
                                coupon_code = jo.getString("coupon_code");
                                Cart.cart_total = jo.getString("cart_total");
                                Cart.discount = jo.getString("discount");
                                Cart.final_amount = jo.getString("final_amount");

                                // Making the coupon row unclickable stops the dialog from
                                // reopening once a coupon is applied.
                                apply.setClickable(false);
                                img_icon.setImageResource(R.drawable.ic_successgreen);
                                coupon_tv.setText(coupon_code + " -Applied Successfully");
                                // discount here is the same static field as Cart.discount that was
                                // just assigned.
                                price_tv.setText("-₹ " + discount);


                                tot_amt.setText("₹ " + Cart.cart_total);
                                fin_amt.setText("₹ " + Cart.final_amount);

                                code.setText(coupon_code);
                                discount_tv.setText("-₹ " + Cart.discount);
                                disc.setText("₹ " + Cart.discount);

                                // The rows for the applied code and the savings become visible
                                // only after a successful apply.
                                code_disc.setVisibility(View.VISIBLE);
                                savings.setVisibility(View.VISIBLE);

                                coupon_applied = "yes";
                                loader.cancel();
                                // The typed code is cleared from the field. promoCode keeps it for
                                // the order requests.
                                dialog2.promo.getText().clear();
                                dialog2.dismiss();
                                ShowSnackbar(msg);


                            } else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                ShowSnackbar(msg);
                                dialog2.dismiss();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            loader.cancel();
                            ShowSnackbar(String.valueOf(ex));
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
     * Saves a new delivery address on the server. On "success" it stores the returned address and
     * cart count in preferences, updates the badge for the calling screen and refreshes the
     * address views. Setting add_ is what lets the order button proceed.
     */
    private void change_address(final String str) {
        String normal = getString(R.string.http);
        String url = getString(R.string.server);
        String folder = getString(R.string.folder);
        String app_folder = getString(R.string.AppLogin);
        String add_address = getString(R.string.add_address);


        // the address is free text, so it is encoded before going into the query
        AndroidNetworking.get(normal + url + folder + app_folder + add_address + "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id + "&address=" + Uri.encode(str))
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                String msg = jsonObject.getString("msg");
                                String add_str = jsonObject.getString("address");
                                String count = jsonObject.getString("cart_count");


                                // Both keys go into one commit, so the address and the count are
                                // written together.
                                preferences.edit().putString("address", add_str)
                                        .putString("cart_count", count)
                                        .commit();

                                // Coming from "dashboard", Dashboard.badge is updated. From any
                                // screen other than "order", Product_list.badge2 is updated. From
                                // "order", no badge changes.
                                if(request_from.contentEquals("dashboard")){
                                    Dashboard.badge.setText(count);

                                }else if(!request_from.contentEquals("order")){
                                    Product_list.badge2.setText(count);
                                }

                                loader.cancel();
                                Toast.makeText(Cart.this, msg, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                // This keeps the field in step with the server's version of the
                                // address, not the raw text the user typed.
                                add_ = add_str;
                                address.setText(add_str);
                                change_tv.setText("CHANGE");

                            } else if (status.contentEquals("unsuccess")) {
                                loader.cancel();
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(Cart.this, msg, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            loader.cancel();
                            ShowSnackbar(String.valueOf(ex));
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
     * Fetches the cart rows. On "success" it stores cart_count, updates the badge chosen by
     * request_from, fills list with eleven string fields per item and binds cart_list_adapter with
     * a fall-down animation. On "unsuccess" it shows the empty-cart view. Every outcome stops and
     * hides the shimmer placeholder.
     */
    private void getMyCart() {
        String normal = getString(R.string.http);
        String url = getString(R.string.server);
        String folder = getString(R.string.folder);
        String app_folder = getString(R.string.AppLogin);
        String get_mycart = getString(R.string.get_mycart);


        AndroidNetworking.get(normal + url + folder + app_folder + get_mycart + "?user_id=" + dashboard_frag.user_id + "&society_id=" + dashboard_frag.soc_id)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing first means a refetch replaces the rows instead of appending
                        // duplicates.
                        if (list != null) {
                            list.clear();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("success")) {
                                String cart_count = jsonObject.getString("cart_count");
                                preferences.edit()
                                        .putString("cart_count", cart_count)
                                        .commit();

                                // Coming from "dashboard", Dashboard.badge is updated. From any
                                // screen other than "order", Product_list.badge2 is updated. From
                                // "order", no badge changes.
                                if(request_from.contentEquals("dashboard")){
                                    Dashboard.badge.setText(cart_count);

                                }else{
                                    if(!request_from.contentEquals("order")){
                                        Product_list.badge2.setText(cart_count);
                                    }

                                }
                                JSONArray array = jsonObject.getJSONArray("cart_lists");
                                // A missing key in any item throws, so the whole list falls to the
                                // catch block and no adapter is set.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jo_inside = array.getJSONObject(i);
                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("category_id", jo_inside.getString("category_id"));
                                    item.put("category_name", jo_inside.getString("category_name"));
                                    item.put("product_id", jo_inside.getString("product_id"));
                                    item.put("product_name", jo_inside.getString("product_name"));
                                    item.put("product_url", jo_inside.getString("product_url"));
                                    item.put("unit_name", jo_inside.getString("unit_name"));
                                    item.put("unit_id", jo_inside.getString("unit_id"));
                                    item.put("sale_price", jo_inside.getString("sale_price"));
                                    item.put("discount_price", jo_inside.getString("discount_price"));
                                    item.put("qty", jo_inside.getString("qty"));
                                    item.put("final_amount", jo_inside.getString("final_amount"));
                                    list.add(item);
                                }

                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                cart_list_adapter adapter = new cart_list_adapter(getApplicationContext(), list);
                                rv.setAdapter(adapter);
                                // The adapter is already set at this point, so runLayoutAnimation
                                // can call getAdapter without it being null.
                                runLayoutAnimation(rv);

                            } else if (status.contentEquals("unsuccess")) {
                                // A cart the server reports as empty leaves the list unbound and
                                // shows the empty-cart layout in its place.
                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                empty_cart.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            ShowSnackbar(String.valueOf(ex));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        mShimmerViewContainer.stopShimmerAnimation();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        ShowSnackbar(anError.toString());
                    }
                });
    }

    /**
     * Loads the fall-down layout animation, attaches it, refreshes the adapter and schedules the
     * animation so the rows animate on the next layout pass. The RecyclerView must already have an
     * adapter.
     */
    private void runLayoutAnimation(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Shows a long snackbar anchored to cl that uses a custom inflated layout. The library's own
     * text view is hidden, and the custom view is inserted at index 0 with the message centred in
     * white. A left padding of 10 pixels offsets the content.
     */
    public void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE keeps the default text view's space while hiding the empty string the snackbar
        // was created with.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view before the library's children in the snackbar layout.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The placeholder animation restarts on every resume. getMyCart's handlers stop it and
        // hide it once data, an empty cart or an error arrives.
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    protected void onPause() {
        // The animation is stopped before the superclass pause so it does not keep running while
        // the activity is in the background.
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }
}
