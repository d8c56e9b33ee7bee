// Stand-in for android.majiaqi.lib IBus: the base of the app's bus events. Written from the
// app's callers (events extend IBus.AbsEvent and override getTag()).
package android.majiaqi.lib.common.event;

public interface IBus {
    abstract class AbsEvent {
        /** A number the event carries to tell its kind or status apart. */
        public abstract int getTag();
    }
}
