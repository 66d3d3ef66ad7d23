/*
 * ViewPager adapter that shows one card page per market business. Each page is inflated on demand
 * with the application context. Picasso loads the page's background image and its icon with
 * rounded corners, the names are shown with slashes stripped, and a gradient is applied when the
 * layout has room for it. Tapping a page reports its business and position to the listener. The
 * page view itself serves as the key object, which isViewFromObject and destroyItem rely on.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.global.PaptapApplication;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import ui.objects.RoundedCornersTransform;

public class MarketPagerAdapter extends PagerAdapter{


    LayoutInflater inflater;
    myImageLoader imageLoader;
    private ArrayList<MarketBizObject> itemsList;
    int layout;
    private final OnItemClickListener listener;

    public MarketPagerAdapter(ArrayList<MarketBizObject> pBizList, int pLayout, OnItemClickListener listener){
        itemsList = pBizList;
        imageLoader = new myImageLoader(PaptapApplication.getAppContext());
        layout = pLayout;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflates with the application context rather than an activity; the page is attached only
        // by container.addView below.
        inflater = (LayoutInflater) PaptapApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(layout, container, false);

        ImageView itemImage = (ImageView) itemView.findViewById(R.id.categoryImage);
        ImageView appIcon = (ImageView) itemView.findViewById(R.id.appIcon);
        TextView appName = (TextView) itemView.findViewById(R.id.appName);
        TextView subCatName = (TextView) itemView.findViewById(R.id.subCatName);
        View gradientView = itemView.findViewById(R.id.gradiantMarketWrapper);

        Picasso.with(PaptapApplication.getAppContext()).load(itemsList.get(position).getBackground()).into(itemImage);
        Picasso.with(PaptapApplication.getAppContext()).load(itemsList.get(position).getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(appIcon);


        appName.setText(appHelpers.stripSlashes(itemsList.get(position).getBiz_short_name()));
        subCatName.setText(appHelpers.stripSlashes(itemsList.get(position).getSub_cat_name()));

        // Applied only when the page layout has the wrapper view, so layouts without it still
        // work; the gradient runs top to bottom from a fixed colour to the market accent text
        // colour, with square corners.
        if(gradientView != null) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xD9FFFFFF, ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.market_accent_text_color)});
            gd.setCornerRadius(0);
            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the page was created.
                listener.onItemClick(itemsList.get(position), position);
            }
        });

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast to CardView requires the page layout's root to be a CardView.
        container.removeView((CardView) object);
    }

    public interface OnItemClickListener {
        void onItemClick(MarketBizObject bizObject, int position);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }
}
