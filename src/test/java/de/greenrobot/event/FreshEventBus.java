package de.greenrobot.event;

/** Tests: drops the default bus, so subscribers that earlier tests left registered get no events of this one. */
public final class FreshEventBus {
    private FreshEventBus() {
    }

    public static void reset() {
        EventBus.defaultInstance = null;
    }
}
