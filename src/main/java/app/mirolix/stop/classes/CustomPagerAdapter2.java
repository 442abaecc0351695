/*
 * Shows fixed drawable resources as pages, one ImageView per entry of an int array of resource
 * ids. Since that array starts empty and nothing in the class fills it, getCount returns zero and
 * no pages are created.
 */
package app.mirolix.stop.classes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.mirolix.stop.R;

public class CustomPagerAdapter2 extends PagerAdapter{


    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Page count and content both come from this array, so each entry yields one page showing that
     * resource.
     */
    int[] mResources = new int[]{};



    public CustomPagerAdapter2(Context context) {

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {

        View itemView = mLayoutInflater.inflate(R.layout.pager, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        // Indexes by the pager position, which is always below getCount(), so it stays inside the
        // array's bounds.
        imageView.setImageResource(mResources[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added and returned as this position's key.
        container.removeView((RelativeLayout) object);
    }
}
