// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the Unity host's activity that
// MainActivity extends). Unity is the host and is not rebuilt: this is a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
