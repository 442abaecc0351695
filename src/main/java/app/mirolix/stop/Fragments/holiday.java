/*
 * Lets the user pick a start and an end date with two chained date dialogs, then appends the range
 * as a text row plus a thin divider to a vertical layout. Tapping the add view calls open_cal,
 * which shows the start picker. Its listener stores start_date and opens the end picker, whose
 * listener stores end_date and calls setList. The two date strings are fields shared between the
 * listeners and setList, so a row is only built once both dialogs complete in that order. Rows
 * live only in the current view.
 */
package app.mirolix.stop.Fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.ReplaceFont;
import app.mirolix.stop.classes.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class holiday extends Fragment {
    View view;
    RelativeLayout add;
    LinearLayout parent;
    /**
     * Written by getStartDate and getEndDate; both are null until the first pair of dialogs
     * completes.
     */
    String start_date,end_date;
    /**
     * Holds whichever dialog was opened last; once a start date is chosen, the end dialog replaces
     * the start dialog here.
     */
    DatePickerDialog pickerDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.holiday, group, false);
        ((Dashboard)getContext()).top_menu.setVisibility(View.GONE);
        parent=(LinearLayout)view.findViewById(R.id.parent_ll);
        add=(RelativeLayout)view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_cal();
            }
        });
        return view;
    }
    private void open_cal() {
        // Both calendars start at the current time, so each picker opens on today. The end picker
        // is not constrained by the chosen start date.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar_1 = Calendar.getInstance();
        // Declared before date because the start listener refers to it when it opens the second
        // dialog.
        final DatePickerDialog.OnDateSetListener date_1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar_1.set(Calendar.YEAR, year);
                myCalendar_1.set(Calendar.MONTH, monthOfYear);
                myCalendar_1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Calendar.MONTH and the picker's monthOfYear are both zero-based, so the value
                // passes straight through.
                getEndDate(myCalendar_1);
                setList();
            }
        };
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                getStartDate(myCalendar);
                // The end dialog is only created inside the start listener. Cancelling the start
                // dialog therefore produces no end dialog and no row.
                pickerDialog = new DatePickerDialog(getContext()  , date_1, myCalendar_1
                        .get(Calendar.YEAR), myCalendar_1.get(Calendar.MONTH),
                        myCalendar_1.get(Calendar.DAY_OF_MONTH));
                pickerDialog.setTitle("End Date");
                pickerDialog.show();
            }
        };
        Utils.hideSoftKeyboard(getActivity());
        pickerDialog = new DatePickerDialog(getContext() ,date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        pickerDialog.setTitle("Start Date");
        pickerDialog.show();
    }
    private void getStartDate(Calendar myCalendar){
        // Gives the day padded to two digits and the full month name, with no year. Locale.US
        // keeps month names in English whatever the device language is.
        String myFormat = "dd MMMM";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        start_date=dateFormat.format(myCalendar.getTime()).toString();
    }
    private void getEndDate(Calendar myCalendar){
        // Adds a comma and a four-digit year with no space after the comma. In the joined row text
        // only the end part carries a year.
        String myFormat = "dd MMMM"+","+"yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        end_date=dateFormat.format(myCalendar.getTime()).toString();
    }
    /**
     * Each call appends two new views below earlier rows; rows are never removed.
     */
    private void setList(){
        // Any exception, such as a null getContext() after detachment, is swallowed and the row is
        // skipped.
        try
        {
            TextView tv=new TextView(getContext());
            // The black color set a few lines below overrides this white one.
            tv.setTextColor(Color.WHITE);
            tv.setText(start_date+" - "+end_date);
            tv.setTextSize(14f);
            tv.setTextColor(getContext().getResources().getColor(R.color.black));
            tv.setTypeface(Typeface.DEFAULT);
            // Dimension resources resolve to pixels for the current screen density, so margins
            // scale across devices.
            int left=getResources().getDimensionPixelSize(R.dimen._8sdp);
            int top=getResources().getDimensionPixelSize(R.dimen._8sdp);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(left,top,0,0);
            tv.setLayoutParams(params);
            parent.addView(tv);
            View view1=new View(getContext());
            int height=getResources().getDimensionPixelSize(R.dimen._1sdp);
            int left_line=getResources().getDimensionPixelSize(R.dimen._5sdp);
            int right_line=getResources().getDimensionPixelSize(R.dimen._5sdp);
            int top_bar=getResources().getDimensionPixelSize(R.dimen._8sdp);
            // A full-width view one scaled unit high, inset on both sides, forms the divider under
            // each text row.
            LinearLayout.LayoutParams params_=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            params_.setMargins(left_line,top_bar,right_line,0);
            view1.setLayoutParams(params_);
            view1.setBackgroundColor(getContext().getResources().getColor(R.color.grey));
            parent.addView(view1);
        }catch (Exception ex){

        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
}
