/*
 * Reuses CommonDialog and adapts its click listeners so callbacks receive a CommonAlertDialog.
 * Type 1 adds an indeterminate spinner at the top of the layout.
 */
package com.yq.sdk.common.view;

import android.content.Context;
import android.widget.ProgressBar;

import com.yq.fm.sdk.view.CommonDialog;

/**
 * YQ SDK 的对话框，与框架的 CommonDialog 相同，只是回调给出本类；
 * 类型 1 为进度对话框（标题下显示转圈进度条），如登录中。
 */
public class CommonAlertDialog extends CommonDialog {

    public CommonAlertDialog(Context context) {
        // Type 0 gives the plain dialog, and so does any type other than 1.
        this(context, 0);
    }

    public CommonAlertDialog(Context context, int type) {
        super(context);
        if (type == 1) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            // Index 0 puts the spinner above the title, which CommonDialog added to the layout
            // first.
            layout.addView(progressBar, 0);
        }
    }

    /**
     * An overload, not an override, because it takes OnSweetClickListener. The inherited setter
     * taking OnMessageTipClickListener stays callable, and its listeners receive the base dialog
     * type.
     */
    public CommonAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(wrap(listener));
        return this;
    }

    public CommonAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(wrap(listener));
        return this;
    }

    private CommonDialog.OnMessageTipClickListener wrap(final OnSweetClickListener listener) {
        // Null stays null, so the base class keeps its default of dismissing the dialog on click.
        return listener == null ? null : new CommonDialog.OnMessageTipClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                listener.onClick(CommonAlertDialog.this);
            }
        };
    }

    public interface OnSweetClickListener {
        void onClick(CommonAlertDialog dialog);
    }
}
