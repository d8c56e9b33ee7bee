// Stand-in for android.majiaqi.lib XPresent: the MVP presenter base, holding the view it serves.
// Written from the app's callers (presenters read `v` / `getV()`; BaseFragment attaches itself).
package android.majiaqi.lib.common.present;

public class XPresent<V> {
    private V v;

    /** Called by the view when the presenter is created for it. */
    public void attachV(V view) {
        v = view;
    }

    /** Called by the view when it is destroyed; later callbacks see a null view. */
    public void detachV() {
        v = null;
    }

    /** The attached view, or null once detached. */
    public V getV() {
        return v;
    }
}
