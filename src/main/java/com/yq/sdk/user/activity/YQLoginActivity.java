/*
 * Shows a login screen whose only action is a WeChat button that closes the activity with result
 * code 21682, while the back key closes it with 21685. When the stored "User_Agreement" flag is
 * true, the agreement row is shown and the button stays disabled until its checkbox is ticked.
 * When the flag is false, the row is hidden and the button is enabled at once. The reminder text
 * ends in a red, clickable span that only writes a log entry.
 */
package com.yq.sdk.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yq.sdk.common.constant.YQConstant;
import com.yq.sdk.common.utils.LogUtils;
import com.yq.fm.sdk.utils.ResourcesUtils;

public class YQLoginActivity extends Activity {
    private CheckBox mCBAgreement;
    private TextView mTVRemind;
    private ImageButton mIBWXLogin;
    private LinearLayout mLLAgreement;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate and setContentView because requestWindowFeature
        // must be called before any content is added to the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setWindowStatusBarColor(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示程序的标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name, so a missing "yq_login" layout fails here
        // rather than at compile time.
        setContentView(ResourcesUtils.layoutId("yq_login"));
        init();
    }

    private void init() {
        bindUI();
    }

    private void bindUI() {

        mIBWXLogin = findViewById(ResourcesUtils.viewId("btn_wx"));

        mIBWXLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The activity does not start the login itself; it hands code 21682 back to the
                // activity that launched it for a result, then closes.
                YQLoginActivity.this.setResult(21682);
                YQLoginActivity.this.finish();
            }
        });

        mLLAgreement = findViewById(ResourcesUtils.viewId("llAgreement"));
        // A true flag means the agreement must be accepted first, so the button starts disabled
        // and only the checkbox listener below can enable it.
        if (YQConstant.appData.getBoolean("User_Agreement", false)) {
            mLLAgreement.setVisibility(View.VISIBLE);
            mIBWXLogin.setEnabled(false);
        } else {
            mLLAgreement.setVisibility(View.INVISIBLE);
            mIBWXLogin.setEnabled(true);
        }

        mTVRemind = findViewById(ResourcesUtils.viewId("tvRemind"));
        mTVRemind.setText(detailTextViewHtml());
        // Without LinkMovementMethod the ClickableSpan in the text would never receive taps; the
        // transparent highlight stops the tapped span from showing a tinted background.
        mTVRemind.setMovementMethod(LinkMovementMethod.getInstance());
        mTVRemind.setHighlightColor(Color.TRANSPARENT);
        mCBAgreement = findViewById(ResourcesUtils.viewId("cbAgreement"));
        // The button's enabled state follows the checkbox exactly, so unticking it disables login
        // again.
        mCBAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIBWXLogin.setEnabled(true);
                } else {
                    mIBWXLogin.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These lifecycle overrides only log and add no behaviour of their own.
        LogUtils.w("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.w("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.w("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.w("onDestroy");
    }

    /**
     * The back key is replaced by finishing with result code 21685 so the caller can tell it apart
     * from the WeChat choice; every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean close = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(21685);
            finish();
        } else {
            close = super.onKeyDown(keyCode, event);
        }
        return close;
    }

    /**
     * On API 21 and above the window draws the system bar background and the status bar becomes
     * transparent; older versions are left unchanged, and any exception is printed and ignored.
     */
    @SuppressLint("NewApi")
    public static void setWindowStatusBarColor(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The string has 16 characters, so the span covers indices 12 to 16, the last four characters
     * "相关协议"; changing the text changes which characters become the link.
     */
    private SpannableStringBuilder detailTextViewHtml() {
        String stateStr = "我已经详细阅读并同意游戏相关协议";
        //创建一个 SpannableStringBuilder对象
        SpannableStringBuilder ssb = new SpannableStringBuilder(stateStr);
        //设置超链接,若想去掉下划线，只需要updataDrawState方法
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                // Tapping the link only writes a warning log; no agreement screen is opened.
                final String tag = "yq sdk wxchannel";
                Log.w(tag, "跳转到协议界面");

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线
                ds.setUnderlineText(false);
                // Opaque ARGB colour for the link text, set after super so it overrides the
                // default link colour.
                ds.setColor(0xFFFF445E);
            }
        };

        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span is not added to
        // the link.
        ssb.setSpan(clickableSpan, stateStr.length() - 4, stateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }
}
