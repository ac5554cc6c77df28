/*
 * Shows a three-page guide built entirely in code, with a row of dot buttons that stays in step
 * with the pager in both directions. Creating the activity records in preferences that the guide
 * was shown, and SplashActivity reads that key to skip the guide later. Only the last page has a
 * start button, which opens WallMainActivity and closes the guide.
 */
package com.jalvedex.quickcash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatalor.offercash.R;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;

public class GuideActivity extends Activity implements View.OnClickListener {

    private ViewPager mViewPager;

    /**
     * One dot per page, with array index equal to page position. The count 3 is repeated in every
     * loop here, so the page count must change in all of them together.
     */
    private Button[] mDotButtons = new Button[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before any page is seen, so leaving the guide early still counts as shown.
        // SplashActivity only checks whether this key is empty.
        IOUtils.savePreferenceValue("showed_guide", "true");
        initViews(this);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            // The tag is the page index that initViews stores on each dot, for example 2 for the
            // third dot. The cast would fail for a Button with a tag that is not an Integer.
            int index = (Integer) v.getTag();
            mViewPager.setCurrentItem(index);
        }
    }

    private void initViews(Context context) {
        RelativeLayout parentLayout = new RelativeLayout(this);

        mViewPager = new ViewPager(this);
        RelativeLayout.LayoutParams viewPagerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parentLayout.addView(mViewPager, viewPagerLayoutParams);

        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < 3; i++) {
            RelativeLayout layout = new RelativeLayout(context);

            ImageView imageView = new ImageView(context);
            // Assumes the two drawable ids that follow guide_bg_1 are the second and third guide
            // images, in order.
            imageView.setImageResource(R.drawable.guide_bg_1 + i);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.addView(imageView, imageParams);

            // Only the last page, index 2, gets the start button.
            if (i == 2) {
                ImageButton imageButton = new ImageButton(context);
                imageButton.setBackgroundResource(R.drawable.guide_start_bg);
                imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                        UIUtils.rp(151), UIUtils.rp(41));
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The button sits 80 above the bottom edge, higher than the dots at 50, so the two
                // do not overlap.
                buttonParams.bottomMargin = UIUtils.rp(80);
                layout.addView(imageButton, buttonParams);

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), WallMainActivity.class);
                        startActivity(intent);
                        // Finishing removes the guide from the back stack, so Back from the wall
                        // does not return here.
                        finish();
                    }
                });
            }

            views.add(layout);
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < 3; i++) {
                    mDotButtons[i].setSelected(i == position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            Button dotButton = new Button(context);
            dotButton.setBackgroundResource(R.drawable.guide_dot_bg);
            LinearLayout.LayoutParams liParams = new LinearLayout.LayoutParams(UIUtils.rp(5),
                    UIUtils.rp(5));
            // Only the first two dots get a right margin, so no gap trails the last dot.
            if (i < 2) {
                liParams.rightMargin = UIUtils.rp(5);
            }
            linearLayout.addView(dotButton, liParams);
            dotButton.setOnClickListener(this);
            dotButton.setTag(i);

            mDotButtons[i] = dotButton;
        }
        // The pager starts on page 0 without calling onPageSelected, so the first dot is selected
        // by hand.
        mDotButtons[0].setSelected(true);

        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotParams.bottomMargin = UIUtils.rp(50);
        // Added after the pager, so the dots are drawn on top of the pages.
        parentLayout.addView(linearLayout, dotParams);

        setContentView(parentLayout);
    }

    /**
     * Serves a fixed list of pages that are all built up front. Each page view is also its own
     * key, so adding and removing the same views is enough when the user swipes back and forth.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return Utils.isEmpty(views) ? 0 : views.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

    }
}
