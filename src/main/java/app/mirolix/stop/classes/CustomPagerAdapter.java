/*
 * Pages through banner images given as a list of string maps, loading each page's "banner_url"
 * with Picasso into an ImageView. A small progress bar on each page is hidden once its image
 * loads. Tapping a banner whose "search" value is non-empty starts the search activity with that
 * value as the "key" extra. Pages are inflated from the pager layout, whose root is assumed to be
 * a RelativeLayout by isViewFromObject and destroyItem.
 */
package app.mirolix.stop.classes;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.mirolix.stop.Activity.search;
import app.mirolix.stop.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomPagerAdapter extends PagerAdapter{


    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The empty initial list is replaced by the constructor's argument, so the adapter reads the
     * caller's list directly.
     */
    ArrayList<HashMap<String,String>> banner_list=new ArrayList<HashMap<String,String>>();



    public CustomPagerAdapter(Context context,ArrayList<HashMap<String,String>> banner_list) {

        mContext = context;
        this.banner_list=banner_list;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return banner_list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the inflated page itself as the key object, so identity
        // comparison is enough.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {

        View itemView = mLayoutInflater.inflate(R.layout.pager, container, false);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        final ProgressBar progressBar=(ProgressBar) itemView.findViewById(R.id.loaderSmall);

        // The spinner is hidden only on success; on error the callback does nothing, so the
        // spinner stays visible.
        Picasso.with(mContext)
                .load(banner_list.get(position).get("banner_url").toString())
                .into(imageView, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {

                    }
                });

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

               String name= banner_list.get(position).get("search").toString();

                // An empty "search" value makes the banner inert: no activity is started.
                if(!name.contentEquals(""))
                {
                    Intent it=new Intent(mContext, search.class);
                    it.putExtra("key",name);
                    // Required because mContext may not be an Activity, and starting an activity
                    // from a non-Activity context needs a new task.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(it);
                }

            }
        });

        // The page must be added to the container here; the pager does not add it itself.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added for this position.
        container.removeView((RelativeLayout) object);
    }
}
