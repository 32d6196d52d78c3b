/*
 * Login result callback; YQWxActivity reports failures here as YQCode.FAIL with a null bean.
 */
package com.yq.sdk.user.inter;

import com.yq.sdk.user.bean.YQLoginBean;

public interface YQLoginListener {
    void loginListener(int resultCode,YQLoginBean loginBean);


}
