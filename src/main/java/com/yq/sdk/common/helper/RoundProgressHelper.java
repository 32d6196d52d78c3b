/*
 * Declares a class holding one private RoundProgressBar field and no methods.
 */
package com.yq.sdk.common.helper;

import com.yq.sdk.common.view.RoundProgressBar;

public class RoundProgressHelper {

    private RoundProgressBar roundProgressBar;

}
