// Stand-in for the EventBus bundled with JMessage: it delivers as the one bundled with 7moor
// (stubs/com/moor/imkf/eventbus/EventBus.java) does, as a bus of its own.
package cn.jpush.im.android.eventbus;

public class EventBus extends com.moor.imkf.eventbus.EventBus {
    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }
}
