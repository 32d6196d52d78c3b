/*
 * A View subclass that adds only a Context constructor, with no drawing or state of its own.
 */
package com.yq.sdk.common.view;

import android.content.Context;
import android.view.View;

/**
 * 圆形进度条控件（SDK 中仅作为字段持有，未使用其成员）
 */
public class RoundProgressBar extends View {

    public RoundProgressBar(Context context) {
        super(context);
    }
}
