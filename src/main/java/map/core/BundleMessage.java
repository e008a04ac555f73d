/*
 * Pairs an integer message code with a Bundle of data.
 */
package map.core;

import android.os.Bundle;

public class BundleMessage {
    public int what;
    public Bundle data;

    public BundleMessage(int what, Bundle data) {
        this.what = what;
        this.data = data;
    }

}
