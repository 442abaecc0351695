/*
 * Displays the list held in the static field invite.ref_list, with no network request.
 * onCreateView hides Dashboard's top menu, sets a vertical LinearLayoutManager and binds a
 * ref_list_adapter over that list.
 */
package app.mirolix.stop.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mirolix.stop.Activity.Dashboard;
import app.mirolix.stop.Adapter.ref_list_adapter;
import app.mirolix.stop.R;
import app.mirolix.stop.classes.ReplaceFont;

public class ref_list extends Fragment {
    View view;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.ref_list,container,false);
        ((Dashboard)getContext()).top_menu.setVisibility(View.GONE);
        rv=view.findViewById(R.id.rv);
        linearLayoutManager=new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        // The adapter receives whatever invite.ref_list references when this view is created, so
        // it shows what invite stored beforehand.
        ref_list_adapter adapter=new ref_list_adapter(getContext(),invite.ref_list);
        rv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here, since onCreateView has returned the inflated layout.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
}
