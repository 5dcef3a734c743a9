/*
 * Reaches into a design-library TabLayout by reflection to get its private tab strip. It then
 * gives every tab zero padding, an equal share of the strip's width, and the requested left and
 * right margins in dips.
 */
package com.alnedex.hmreader.common.widget;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * 设置TabIndicator的工具类
 */

public class TabIndicatorHelper {

    public static void setTabPadding(TabLayout tabLayout, int leftDip, int rightDip) {
        try {
            // 拿到tabLayout的mTabStrip属性
            Field mTabStripField = null;
            Class<?> tabLayoutClass = tabLayout.getClass();
            try {
                // getDeclaredField searches only the exact runtime class, so when the field isn't
                // declared there the method prints the error and returns with nothing changed.
                mTabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return;
            }
            mTabStripField.setAccessible(true);

            LinearLayout mTabStrip = null;
            try {
                mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Dips become pixels with the system display metrics and truncation, so 8 dip at
            // density 2.0 gives 16 px.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);
                tabView.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 makes each tab take an equal share of the strip's width.
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                mParams.leftMargin = left;
                mParams.rightMargin = right;
                tabView.setLayoutParams(mParams);
                tabView.invalidate();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
