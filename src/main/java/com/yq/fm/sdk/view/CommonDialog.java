/*
 * Builds a dialog entirely in code: a vertical LinearLayout holding a title, a content text and a
 * row with the cancel button and then the confirm button. All of these stay hidden until given
 * text. The setters return this so calls can be chained. Both buttons send clicks through
 * onButtonClick, which reads the listener fields at click time. Padding, minimum width and margins
 * are converted from dp using the screen density.
 */
package com.yq.fm.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用提示对话框：标题、内容、确定和取消按钮，均在代码中创建。
 * 标题、内容和按钮只有设置了文字才会显示；按钮没有设置监听时，点击即关闭对话框。
 */
public class CommonDialog extends Dialog {

    /**
     * Protected so subclasses can insert extra views; CommonAlertDialog, for example, puts a
     * progress bar at index 0 above the title.
     */
    protected final LinearLayout layout;
    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnMessageTipClickListener confirmClickListener;
    private OnMessageTipClickListener cancelClickListener;

    public CommonDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp; at density 2.0 this is (int)(16*2+0.5) = 32 px.
        int padding = dp(16);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setMinimumWidth(dp(260));
        layout.setPadding(padding, padding, padding, padding);

        titleView = newTextView(context, 18);
        contentView = newTextView(context, 15);
        contentView.setPadding(0, padding, 0, 0);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, padding, 0, 0);
        // Cancel is added first, so it sits to the left of confirm.
        cancelButton = newButton(context, buttonLayout, false);
        confirmButton = newButton(context, buttonLayout, true);

        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(buttonLayout);
        setContentView(layout);
    }

    public CommonDialog setTitleText(String text) {
        setText(titleView, text);
        return this;
    }

    public CommonDialog setContentText(String text) {
        setText(contentView, text);
        return this;
    }

    public CommonDialog setConfirmText(String text) {
        setText(confirmButton, text);
        return this;
    }

    public CommonDialog setCancelText(String text) {
        setText(cancelButton, text);
        return this;
    }

    public CommonDialog setConfirmClickListener(OnMessageTipClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public CommonDialog setCancelClickListener(OnMessageTipClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    /**
     * 关闭对话框（退出动画由窗口的对话框动画完成）
     */
    public void dismissWithAnimation() {
        dismiss();
    }

    /**
     * A set listener takes over closing, so the dialog stays open unless that listener dismisses
     * it.
     */
    private void onButtonClick(OnMessageTipClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissWithAnimation();
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so setTitleText(null) removes the title row, and any
        // non-empty text shows it again.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private TextView newTextView(Context context, int textSize) {
        TextView textView = new TextView(context);
        // setTextSize with a plain number uses sp units, so the text follows the user's font
        // scale.
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.GONE);
        return textView;
    }

    private Button newButton(Context context, LinearLayout parent, final boolean confirm) {
        Button button = new Button(context);
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up on each click, not when the button is built, so the
                // listener setters work even after show.
                onButtonClick(confirm ? confirmClickListener : cancelClickListener);
            }
        });
        // A width of 0 with weight 1 splits the row equally between the visible buttons. A GONE
        // button takes no share, so a lone button fills the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(dp(4), 0, dp(4), 0);
        parent.addView(button, params);
        return button;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 4 dp at density 1.5 gives (int)(6.0+0.5) = 6.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnMessageTipClickListener {
        void onClick(CommonDialog dialog);
    }
}
