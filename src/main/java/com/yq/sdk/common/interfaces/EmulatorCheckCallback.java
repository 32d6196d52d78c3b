/*
 * Callback that receives a text description when an emulator is detected.
 */
package com.yq.sdk.common.interfaces;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
