// Stand-in for the Umeng update SDK's UmengUpdateAgent: checks nothing, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
