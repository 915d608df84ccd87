/*
 * Keeps the activity's content view as tall as the visible window area. A global layout listener
 * reads the visible frame after each layout pass and resizes the first child of the content frame
 * whenever its bottom edge moves.
 */
package com.fenberel.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏模式下 adjustResize 不生效: 软键盘弹出时按可见区域调整内容高度, 避免输入框被遮挡
 */
public class CorrectInput {

    private final View content;
    private int usableHeightPrevious;

    private CorrectInput(Activity activity) {
        FrameLayout root = activity.findViewById(android.R.id.content);
        content = root.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustHeight);
    }

    public static void assistActivity(Activity activity) {
        new CorrectInput(activity);
    }

    private void adjustHeight() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        // Resizing calls requestLayout, which fires this listener again, so only this change check
        // stops the loop.
        if (usableHeight != usableHeightPrevious) {
            content.getLayoutParams().height = usableHeight;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
