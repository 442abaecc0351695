/*
 * Shows a shopping-credits screen where the user picks one of four preset amount tiles and can
 * open a pay popup or a request popup. Each tile's click handler highlights that tile, resets the
 * other three and copies the tile's text into a read-only amount field. The two popups are
 * full-screen dialogs built once per view creation and kept in static fields. Their inner view
 * references are static too, so the click handlers wired in onCreateView reach those views through
 * the dialog classes. Fonts are replaced only after the view exists, in onActivityCreated.
 */
package app.mirolix.stop.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.ReplaceFont;

public class shopping_cred extends Fragment {

    View view;
    TextView tv1,tv2,tv3,tv4,request;
    EditText amount;
    Button pay;
    /**
     * Static, so the most recently built dialog is the one every handler in this class shows and
     * dismisses.
     */
    public static AlertDialog dialog;
    public static AlertDialog2 dialog2;


    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        view=inflater.inflate(R.layout.shopping_credits, container, false);

        // A translucent theme with no title bar lets the dialog layout draw its own backdrop over
        // the screen.
        dialog=new AlertDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog2=new AlertDialog2(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        tv1=(TextView)view.findViewById(R.id.tv1);
        tv2=(TextView)view.findViewById(R.id.tv2);
        tv3=(TextView)view.findViewById(R.id.tv3);
        tv4=(TextView)view.findViewById(R.id.tv4);


        request=(TextView)view.findViewById(R.id.request);

        amount=(EditText)view.findViewById(R.id.amount);
        pay=(Button)view.findViewById(R.id.pay_online);

        ((Dashboard)getContext()).top_menu.setVisibility(View.GONE);

        // The field cannot be typed into, so its value only ever comes from a tile click, for
        // example tapping tv3 copies tv3's text into it.
        amount.setEnabled(false);

        // The four tile handlers behave as a radio group: the clicked tile gets the green
        // background and white text, the rest get the border background and dark grey text.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                tv1.setBackground(getContext().getResources().getDrawable(R.drawable.green_button));
                tv2.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv3.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv4.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));

                tv1.setTextColor(getContext().getResources().getColor(R.color.white));
                tv2.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv3.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv4.setTextColor(getContext().getResources().getColor(R.color.dark_grey));

                // The amount shown is the tile's text, so whatever label the layout gives a tile
                // is exactly what ends up in the field.
                amount.setText(tv1.getText());
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                tv2.setBackground(getContext().getResources().getDrawable(R.drawable.green_button));

                tv1.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv3.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv4.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));

                tv2.setTextColor(getContext().getResources().getColor(R.color.white));

                tv1.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv3.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv4.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                amount.setText(tv2.getText());
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                tv3.setBackground(getContext().getResources().getDrawable(R.drawable.green_button));
                tv2.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv1.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv4.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));

                tv3.setTextColor(getContext().getResources().getColor(R.color.white));
                tv2.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv1.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv4.setTextColor(getContext().getResources().getColor(R.color.dark_grey));

                amount.setText(tv3.getText());
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                tv4.setBackground(getContext().getResources().getDrawable(R.drawable.green_button));
                tv2.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv3.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));
                tv1.setBackground(getContext().getResources().getDrawable(R.drawable.border_button));

                tv4.setTextColor(getContext().getResources().getColor(R.color.white));
                tv2.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv3.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                tv1.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
                amount.setText(tv4.getText());
            }
        });


        // Shows the pay popup; the close listener is set again on every tap, which just replaces
        // the previous listener on the same view.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Keeps the keyboard from popping up when the dialog appears.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();

                //click on close in popup
                dialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
            }

        });


        // Shows the request popup and wires its close button and its two tabs each time it is
        // opened.
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog2.show();

                //click on close in popup
                dialog2.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        dialog2.dismiss();
                    }
                });

                // The two tabs toggle which of the two indicator views is visible, so exactly one
                // is shown after either tab is tapped.
                dialog2.tom_tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        dialog2.view_t.setVisibility(View.VISIBLE);
                        dialog2.view_d.setVisibility(View.GONE);
                    }
                });

                dialog2.day_tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        dialog2.view_t.setVisibility(View.GONE);
                        dialog2.view_d.setVisibility(View.VISIBLE);
                    }
                });
            }

        });
        return view;
    }


    /**
     * Pay popup whose close button is stored statically, so it points at the view of whichever
     * instance was constructed last.
     */
    public static class AlertDialog extends Dialog
    {
        public static RelativeLayout close;

        public AlertDialog(Context context, int theme)
        {
            super(context, theme);
            this.setContentView(R.layout.dialog_pay);
            // Lookup must follow setContentView, since before that the dialog has no views to
            // search.
            close=(RelativeLayout)findViewById(R.id.close_btn);
        }
    }


    /**
     * Request popup exposing its close button, the two tab buttons and their indicator views as
     * static fields for the fragment's handlers.
     */
    public static class AlertDialog2 extends Dialog
    {
        public static RelativeLayout close;
        public static Button tom_tab,day_tab;
        public static View view_t,view_d;

        public AlertDialog2(Context context, int theme)
        {
            super(context, theme);
            this.setContentView(R.layout.dialog_request);

            close=(RelativeLayout)findViewById(R.id.close_btn);
            tom_tab=(Button)findViewById(R.id.tomorrow);
            day_tab=(Button)findViewById(R.id.dayafter);
            view_t=(View)findViewById(R.id.view_tom);
            view_d=(View)findViewById(R.id.view_day);

        }
    }


    /**
     * Runs after onCreateView, so getView() already returns the inflated layout whose fonts are
     * swapped here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ReplaceFont.replaceFonts((ViewGroup)this.getView());
    }


}
