// Stand-in for android.majiaqi.lib BusProvider: hands out the app-wide event bus (the RxBus
// stand-in). Written from the app's callers.
package android.majiaqi.lib.common.event;

import com.blankj.rxbus.RxBus;

public final class BusProvider {
    private BusProvider() {
    }

    public static RxBus getBus() {
        return RxBus.getDefault();
    }
}
