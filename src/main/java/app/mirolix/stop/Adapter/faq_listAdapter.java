/*
 * Shows question-and-answer rows whose answers expand and collapse on tap. Binding fills both
 * texts and collapses the answer. A click listener on the question area flips the answer's
 * visibility and records the latest state in isVisible, a single flag for the whole adapter.
 * runLayoutAnimation sets a fall-down layout animation on a given RecyclerView, rebinds all its
 * rows and starts the animation.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolix.stop.R;
import app.mirolix.stop.classes.CustomLoader;
import app.mirolix.stop.classes.ReplaceFont;

import java.util.ArrayList;
import java.util.HashMap;

public class faq_listAdapter extends RecyclerView.Adapter<faq_listAdapter.CatViewHolder> {
    /**
     * Shared by every row, so it holds the state left by the latest tap on any question, not each
     * row's own state.
     */
    Boolean isVisible = false;
    CustomLoader loader;

    /**
     * Each map holds "question" and "answer" strings, read on every bind.
     */
    ArrayList<HashMap<String, String>> orders;
    private Context mContext;


    public class CatViewHolder extends RecyclerView.ViewHolder {

        private TextView question, answer;
        private LinearLayout question_ll, answer_ll;


        CatViewHolder(View view) {

            super(view);

            question = (TextView) view.findViewById(R.id.question);
            answer = (TextView) view.findViewById(R.id.ans);

            question_ll = (LinearLayout) view.findViewById(R.id.question_ll);
            answer_ll = (LinearLayout) view.findViewById(R.id.answer_ll);
        }
    }


    public faq_listAdapter(Context mContext, ArrayList<HashMap<String, String>> orders) {
        this.mContext = mContext;
        this.orders = orders;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_list_custom, parent, false);

        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        // Built from the adapter's context for each new row view; the field keeps only the latest
        // one.
        loader = new CustomLoader(mContext, android.R.style.Theme_Translucent_NoTitleBar);

        return new CatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {

        holder.question.setText(orders.get(position).get("question"));
       holder.answer.setText(orders.get(position).get("answer"));
        // A row starts collapsed on each bind, so a recycled row view does not show another
        // question's answer open.
        holder.answer_ll.setVisibility(View.GONE);

        // toggle the answer when the question is tapped
        holder.question_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bind collapses the answer, so each tap on the question flips it between GONE
                // and VISIBLE. INVISIBLE is neither branch and stays unchanged.
                if (holder.answer_ll.getVisibility() == View.GONE) {
                    holder.answer_ll.setVisibility(View.VISIBLE);
                    isVisible = true;
                } else if (holder.answer_ll.getVisibility() == View.VISIBLE) {
                    holder.answer_ll.setVisibility(View.GONE);
                    isVisible = false;
                }
            }
        });

    }

    @Override
    public int getItemCount() {

        return orders.size();
    }

    /**
     * The steps run in order: the controller is set first, notifyDataSetChanged rebinds every row,
     * and scheduleLayoutAnimation makes the next layout pass play the animation. The RecyclerView
     * needs an adapter already set, because getAdapter() is called on it.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


}
