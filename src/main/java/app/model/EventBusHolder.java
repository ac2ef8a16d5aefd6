/*
 * Lazily caches EventBus.getDefault() in a static field on the first getBus() call, then returns
 * that same instance.
 */
package app.model;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {

    private static EventBus mEventBus;

    public static EventBus getBus() {
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        return mEventBus;
    }

}
