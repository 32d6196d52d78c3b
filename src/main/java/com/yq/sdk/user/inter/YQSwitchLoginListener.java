/*
 * Marker interface with no methods, so implementing it requires no code.
 */
package com.yq.sdk.user.inter;

public interface YQSwitchLoginListener {
}
