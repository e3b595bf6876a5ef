// Stand-in for the third-party share service, written for this project. Sharing goes through
// Android's own ACTION_SEND chooser (see OnekeyShare), which needs no keys or set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
        // nothing to register: the system chooser is always there
    }
}
