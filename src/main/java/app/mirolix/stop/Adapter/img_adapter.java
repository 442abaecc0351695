/*
 * Shows a single row of five banner images, each loaded by Picasso from the "banner_url" of the
 * list entry at the same index, with a small spinner over each image that is hidden once its image
 * arrives. Tapping an image opens the search screen with that entry's "search" text, unless the
 * text is empty. getItemCount returns 1 and binding reads indices 0 to 4 by fixed index, so the
 * list must hold at least five maps, each with "banner_url" and "search" keys. The position passed
 * to onBindViewHolder is never used.
 */
package app.mirolix.stop.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.mirolix.stop.R;
import app.mirolix.stop.classes.ReplaceFont;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class img_adapter extends RecyclerView.Adapter<img_adapter.CatViewHolder> {


    /**
     * The default empty list is replaced by the constructor argument, which is stored by
     * reference, so later changes to the caller's list are seen on the next bind or tap.
     */
    ArrayList<HashMap<String, String>> Images = new ArrayList<HashMap<String, String>>();

    /**
     * Holds the five image slots and their spinners; imgN pairs with pbN, and both pair with list
     * index N-1 when bound.
     */
    public class CatViewHolder extends RecyclerView.ViewHolder {
        ImageView img1, img2, img3, img4, img5;
        ProgressBar pb1,pb2,pb3,pb4,pb5;

        CatViewHolder(View v) {
            super(v);
            img1 = (ImageView) v.findViewById(R.id.image1);
            img2 = (ImageView) v.findViewById(R.id.image2);
            img3 = (ImageView) v.findViewById(R.id.image3);
            img4 = (ImageView) v.findViewById(R.id.image4);
            img5 = (ImageView) v.findViewById(R.id.image5);
            pb1 = (ProgressBar) v.findViewById(R.id.loaderSmall);
            pb2 = (ProgressBar) v.findViewById(R.id.loaderSmall2);
            pb3 = (ProgressBar) v.findViewById(R.id.loaderSmall3);
            pb4 = (ProgressBar) v.findViewById(R.id.loaderSmall4);
            pb5 = (ProgressBar) v.findViewById(R.id.loaderSmall5);
        }
    }

    private Context mContext;

    /**
     * mContext is used both for Picasso loads and for starting the search activity from the click
     * handlers.
     */
    public img_adapter(Context mContext, ArrayList<HashMap<String, String>> images) {
        this.mContext = mContext;
        Images = images;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowlayout, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/roboto.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);
        return new CatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {
        // The map value is read with toString, so a missing "banner_url" makes get return null and
        // toString throw a NullPointerException during binding.
        Picasso.with(mContext).load(Images.get(0).get("banner_url").toString()).into(holder.img1, new Callback() {
            @Override
            public void onSuccess() {
                // The spinner is hidden only from the success callback, so it stays over img1
                // until Picasso reports that the image loaded.
                holder.pb1.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        // Same pattern as above, for index 1 into img2 with pb2.
        Picasso.with(mContext).load(Images.get(1).get("banner_url").toString()).into(holder.img2, new Callback() {
            @Override
            public void onSuccess() {
                holder.pb2.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        // Same pattern for index 2 into img3 with pb3.
        Picasso.with(mContext).load(Images.get(2).get("banner_url").toString()).into(holder.img3, new Callback() {
            @Override
            public void onSuccess() {
                holder.pb3.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        // Same pattern for index 3 into img4 with pb4.
        Picasso.with(mContext).load(Images.get(3).get("banner_url").toString()).into(holder.img4, new Callback() {
            @Override
            public void onSuccess() {
                holder.pb4.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        // Same pattern for index 4 into img5 with pb5.
        Picasso.with(mContext).load(Images.get(4).get("banner_url").toString()).into(holder.img5, new Callback() {
            @Override
            public void onSuccess() {
                holder.pb5.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        // Each handler reads its entry when tapped, not when bound, so it uses whatever the list
        // holds at tap time.
        holder.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = Images.get(0).get("search").toString();
                // contentEquals("") is true only for the empty string; any other text starts the
                // search, so "" does nothing while " " opens the search screen with " ".
                if (!search.contentEquals("")){
                    Intent intent = new Intent(mContext, app.mirolix.stop.Activity.search.class);
                    // The search screen receives the text under the extra "key".
                    intent.putExtra("key", search);
                    // FLAG_ACTIVITY_NEW_TASK is needed whenever mContext is not an Activity,
                    // because starting an activity from any other context requires it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

        // Same as the img1 handler, for entry 1.
        holder.img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = Images.get(1).get("search").toString();
                if (!search.contentEquals("")){
                    Intent intent = new Intent(mContext, app.mirolix.stop.Activity.search.class);
                    intent.putExtra("key", search);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

        // Same as the img1 handler, for entry 2.
        holder.img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = Images.get(2).get("search").toString();
                if (!search.contentEquals("")){
                    Intent intent = new Intent(mContext, app.mirolix.stop.Activity.search.class);
                    intent.putExtra("key", search);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

        // Same as the img1 handler, for entry 3.
        holder.img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = Images.get(3).get("search").toString();
                if (!search.contentEquals("")){
                    Intent intent = new Intent(mContext, app.mirolix.stop.Activity.search.class);
                    intent.putExtra("key", search);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

        // Same as the img1 handler, for entry 4.
        holder.img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = Images.get(4).get("search").toString();
                if (!search.contentEquals("")){
                    Intent intent = new Intent(mContext, app.mirolix.stop.Activity.search.class);
                    intent.putExtra("key", search);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * One row holds all five banners, so the count stays 1 whatever the list size.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
