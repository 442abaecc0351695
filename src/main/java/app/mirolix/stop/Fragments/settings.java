/*
 * Settings menu inside Dashboard with four rows. Profile and change password swap in new fragments
 * through Dashboard.load_fragment, and society opens the Society activity with an update extra.
 * Logout first asks for confirmation in a custom full-screen dialog. Confirming writes a
 * preference entry, starts MainActivity, clears Dashboard's back stack and closes the side drawer.
 */
package app.mirolix.stop.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Activity.MainActivity;
import app.mirolix.stop.Activity.Society;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.ReplaceFont;

public class settings extends Fragment {
    View view;
    LinearLayout profile;
    LinearLayout change_pass;
    LinearLayout logout,society;

    /**
     * The buttons and layout are static, so each construction overwrites them; ok and cancel
     * always refer to the most recently built dialog.
     */
    public static class AlertDialog extends Dialog{
        public static Button ok;
        public static Button cancel;
        public static RelativeLayout rl;


        /**
         * The theme id goes straight to Dialog; the layout is set and its views are looked up
         * before the constructor returns.
         */
        public AlertDialog(Context context,int thiemId) {
            super(context,thiemId);
            setContentView(R.layout.dialog_logout);
            ok=(Button)findViewById(R.id.ok_btn);
            cancel=(Button) findViewById(R.id.cancel);
            rl=(RelativeLayout)findViewById(R.id.rl);
        }
    }
    private AlertDialog dialog;

    SharedPreferences preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view=inflater.inflate(R.layout.settings,container,false);
        ((Dashboard)getContext()).top_menu.setVisibility(View.GONE);
        ((Dashboard)getContext()).dash_txt.setText("Settings");
        profile=view.findViewById(R.id.profile);
        change_pass=view.findViewById(R.id.pass);
        logout=view.findViewById(R.id.logout);
        society=view.findViewById(R.id.society);

        // A new dialog is built each time the view is created. Because of the static fields, later
        // listeners go to this dialog's buttons only while it is the newest AlertDialog.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // Same preference file that profile reads its ids from.
        preferences =getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard)getActivity()).load_fragment(new profile());
            }
        });

        change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard)getActivity()).load_fragment(new change_password());
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // Listeners are reassigned on every logout click, replacing the ones set before.
                AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Stores the key "false" with the value "false"; commit writes
                        // synchronously, so the entry is saved before MainActivity starts.
                        preferences
                                .edit()
                                .putString("false", "false")
                                .commit();
                        Intent i=new Intent(getActivity(), MainActivity.class);
                        startActivity(i);
                        ((Dashboard)getContext()).clearBackstack();
                        // Runs after MainActivity starts and the back stack is cleared; it uses
                        // the static side menu held by Dashboard.
                        Dashboard.sidemenu.closeDrawer(Gravity.START);

                    }
                });
                AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only closes the dialog; no preference is written.
                        dialog.cancel();
                    }
                });
            }
        });

        society.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i= new Intent(getContext(), Society.class);
                // NEW_TASK lets the activity start from the fragment's context, and the extra
                // _from is set to "update".
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("_from","update");
                getContext().startActivity(i);
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }


}
