/*
 * Builds a category screen: a ListView whose rows come from MainCategoryAdapter2 over
 * IconCategoryItem.getIconCategoryItem(), topped by a header that holds three square buttons.
 * Adapter row clicks are forwarded as onIconCategoryItemClicked with the row index. Header button
 * clicks are forwarded as onThemeListItemClicked with a fixed key per button. Both paths go
 * through the one listener set by setOnItemClickListener and are dropped while it is null.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.MainCategoryAdapter2;
import com.telredex.packet.pts.IconCategoryItem;

public class MainCategoryView extends FrameLayout implements  View.OnClickListener{

    private GridView mGridView ;
    private ListView mListView;

    private ScrollView mScrollView;

    private Context mContext;

    public interface OnItemClickListener {
        public void onIconCategoryItemClicked(int categoryIndex);
        public void onThemeListItemClicked(String url);
    }

    private OnItemClickListener mClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public MainCategoryView(Context context) {
        this(context, null);
    }

    public MainCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout, the header and the adapter are built once per
     * instance, during construction.
     */
    public MainCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.main_category_view2, this);

         mListView = (ListView)findViewById(R.id.listView);


        // Inflated without a parent, so the header joins the screen only through addHeaderView
        // below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.main_category_header_view, null);
        v.findViewById(R.id.btn_package).setOnClickListener(this);
        v.findViewById(R.id.btn_icon).setOnClickListener(this);
        v.findViewById(R.id.btn_wallpaper).setOnClickListener(this);

        setImageAndTitle(v.findViewById(R.id.btn_package), R.drawable.category_package, R.string.pack);
        setImageAndTitle(v.findViewById(R.id.btn_icon), R.drawable.category_all, R.string.icon_all);
        setImageAndTitle(v.findViewById(R.id.btn_wallpaper), R.drawable.category_wallpaper, R.string.wallpaper);

        // The anonymous listener reads mClickListener at click time, not here, so
        // setOnItemClickListener can be called after construction and still take effect.
        final MainCategoryAdapter2 adapter = new MainCategoryAdapter2(mContext, IconCategoryItem.getIconCategoryItem());

                adapter.setOnItemClickListener(new MainCategoryAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClicked(Integer index) {
                        if (mClickListener != null) {
                            mClickListener.onIconCategoryItemClicked(index);
                        }
                    }
                });

        // The header becomes the list's first row and scrolls away with the category rows instead
        // of staying fixed above them.
        mListView.addHeaderView(v);
        mListView.setAdapter(adapter);

    }



    /**
     * Sizes v as a square one third of the screen width, less 6 scaled pixels; at 1080 px wide
     * with scaledDensity 3, each side is 360 - 18 = 342 px. v must contain views with the ids
     * thumb and category_title.
     */
    private void setImageAndTitle(View v, int resId, int titleResId) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        int width = (int) ((dm.widthPixels / 3f) - (dm.scaledDensity * 6));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);

        v.setLayoutParams(lp);
        ((ImageView)v.findViewById(R.id.thumb)).setImageResource(resId);
        ((TextView)v.findViewById(R.id.category_title)).setText(titleResId);

    }


    @Override
    public void onClick(View v) {

        if (mClickListener != null) {
            // Each header button maps to a fixed key: btn_package to pack, btn_icon to icon,
            // btn_wallpaper to bg. Clicks from any other id are ignored.
            if (v.getId() == R.id.btn_package) {
                mClickListener.onThemeListItemClicked(
                                "pack"
                );
            } else if (v.getId() == R.id.btn_icon) {
                mClickListener.onThemeListItemClicked(
                                "icon"
                );
            } else if (v.getId() == R.id.btn_wallpaper) {
                mClickListener.onThemeListItemClicked(
                                "bg"
                );
            }
        }
    }


}
