/*
 * Hosts the main screen. Each entry of a side drawer swaps a fragment into `R.id.frame`, while the
 * search and cart buttons start other activities with a "_from" extra of "dashboard". `onCreate`
 * fills the cart badge and society label from "Mypreference" and shows `dashboard_frag` without a
 * back-stack entry. Later drawer choices go through `load_fragment`, which records an entry so
 * Back can undo it. Home clears those entries. Back closes an open drawer first, then pops, then
 * sends the task to the background. Several views are public static so other classes can write to
 * them directly, as `Address` does with `society`.
 */
package app.mirolix.stop.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Fragments.contact_us;
import app.mirolix.stop.Fragments.dashboard_frag;
import app.mirolix.stop.Fragments.faq;
import app.mirolix.stop.Fragments.holiday;
import app.mirolix.stop.Fragments.invite;
import app.mirolix.stop.Fragments.offers;
import app.mirolix.stop.Fragments.orders;
import app.mirolix.stop.Fragments.settings;
import app.mirolix.stop.Fragments.shopping_cred;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

public class Dashboard extends AppCompatActivity {
    /**
     * The static view fields are reassigned in every `onCreate`, so they refer to the views of the
     * last `Dashboard` created.
     */
    public static DrawerLayout sidemenu;
    RelativeLayout menu;
    public static RelativeLayout search;
    public static RelativeLayout cart;
    LinearLayout home, account, invite, offer, shopping, contact_us, faq, holidays, setting_;
    public LinearLayout top_menu;

    public static TextView dash_txt, society;
    public static ConstraintLayout cl;
    SharedPreferences preferences;
    String c_count, soc_name;
    public static TextView badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        sidemenu = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu = (RelativeLayout) findViewById(R.id.menu);
        search = (RelativeLayout) findViewById(R.id.search);
        cart = (RelativeLayout) findViewById(R.id.basket);
        home = (LinearLayout) findViewById(R.id.home_ll);
        shopping = (LinearLayout) findViewById(R.id.shopping);
        account = (LinearLayout) findViewById(R.id.account);
        invite = (LinearLayout) findViewById(R.id.invite);
        offer = (LinearLayout) findViewById(R.id.offer);
        top_menu = (LinearLayout) findViewById(R.id.top_menu);
        contact_us = (LinearLayout) findViewById(R.id.contact);
        holidays = (LinearLayout) findViewById(R.id.holidays);
        faq = (LinearLayout) findViewById(R.id.faq);
        cl = (ConstraintLayout) findViewById(R.id.cl);
        setting_ = (LinearLayout) findViewById(R.id.settings);
        dash_txt = (TextView) findViewById(R.id.dash_txt);
        society = (TextView) findViewById(R.id.soc_);
        badge = (TextView) findViewById(R.id.c_count);

        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/roboto.regular.ttf");
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        ReplaceFont.replaceFonts(root);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Both keys default to null when absent. `TextView.setText(null)` shows empty text, so the
        // badge and label are then blank rather than failing.
        c_count = preferences.getString("cart_count", null);
        soc_name = preferences.getString("society_name", null);

        badge.setText(c_count);

        society.setText(soc_name);
        // The first fragment is added without a back-stack entry, so there is nothing for Back to
        // pop to an empty frame.
        load_firstfragment(new dashboard_frag());

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before opening the drawer so it does not stay over the
                // menu.
                Utils.hideSoftKeyboard(Dashboard.this);
                sidemenu.openDrawer(Gravity.START);
            }
        });
        //on click Search
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Dashboard.this);
                // `search.class` here names an activity class, not the static `search` view field.
                Intent intent = new Intent(Dashboard.this, search.class);
                intent.putExtra("_from", "dashboard");
                startActivity(intent);
            }
        });
        //on click Cart
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Dashboard.this);
                Intent intent = new Intent(Dashboard.this, Cart.class);
                intent.putExtra("_from", "dashboard");
                startActivity(intent);
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `commit()` only schedules the replace, so the count read next does not yet
                // include the new entry. With entries present, `clearBackstack` pops from the
                // first one inclusive and runs pending work in order. The new entry is added and
                // then everything is popped, leaving the frame as `onCreate` set it. With zero
                // entries the new `dashboard_frag` entry stays, and one Back returns to the
                // earlier `dashboard_frag`.
                load_fragment(new dashboard_frag());
                sidemenu.closeDrawer(Gravity.START);
                int backStack = getSupportFragmentManager().getBackStackEntryCount();
                if (backStack > 0) {
                    clearBackstack();
                }
            }
        });

        shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new shopping_cred());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new faq());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new contact_us());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new orders());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new invite());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new offers());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        setting_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new settings());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        holidays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new holiday());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
    }

    /**
     * Replaces whatever is in the frame and records the transaction, so Back restores the previous
     * fragment.
     */
    public void load_fragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same replace but unrecorded; used only for the initial fragment in `onCreate`.
     */
    public void load_firstfragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .commit();
    }

    /**
     * Requires at least one back-stack entry, since `getBackStackEntryAt(0)` fails on an empty
     * stack; the Home handler checks the count before calling. `executePendingTransactions`
     * applies the pop at once instead of on a later pass.
     */
    public void clearBackstack() {
        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is only closed; otherwise Back pops a section or leaves.
        if (sidemenu.isDrawerOpen(Gravity.START)) {
            sidemenu.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // `moveTaskToBack(true)` sends the whole task to the background instead of finishing
            // `Dashboard`, so it is still there when the app is reopened.
            moveTaskToBack(true);
        }
    }

    //show snackbar
    public void ShowSnackbar(String text) {
        // The snackbar is anchored to the static `cl` layout, and its stock text is hidden in
        // favour of the inflated `snackbar_custom` view added at index 0.
        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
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

        // Only a 10-pixel left padding is set on the snackbar layout.
        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();
    }
}
