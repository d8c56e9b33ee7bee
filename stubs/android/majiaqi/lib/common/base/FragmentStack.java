// Stand-in for Fragmentation's transaction logic, written from the app's callers: fragments are
// stacked in one container of a FragmentManager; each started fragment remembers the one it
// covered (hidden, not removed), popping removes the top and shows that one again, and a result
// set by a fragment started for a result reaches its starter when it is popped.
package android.majiaqi.lib.common.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

public final class FragmentStack {
    private FragmentStack() {
    }

    private static String tag(Fragment f) {
        return f.getClass().getName();
    }

    /** Adds the first fragment of an activity's (or any manager's) container. */
    public static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to) {
        Fragment f = (Fragment) to;
        fm.beginTransaction().add(containerId, f, tag(f)).commit();
    }

    /** The newest added fragment of exactly this class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getClass() == cls) {
                return (T) fragments.get(i);
            }
        }
        return null;
    }

    /** The newest fragment of the manager that the user currently sees, or null. */
    static MSupportFragment top(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof MSupportFragment && ((MSupportFragment) f).supportVisible) {
                return (MSupportFragment) f;
            }
        }
        return null;
    }

    /**
     * Back pressed in an activity: the visible fragment's visible child chain gets it first (deepest
     * first); if none handles it, the top fragment is popped when something lies beneath it.
     * Returns false when nothing was done, so the activity should finish.
     */
    public static boolean onBackPressed(FragmentManager fm) {
        MSupportFragment top = top(fm);
        if (top == null) {
            return false;
        }
        if (dispatchBack(top)) {
            return true;
        }
        if (top.covered != null) {
            top.pop();
            return true;
        }
        return false;
    }

    private static boolean dispatchBack(MSupportFragment f) {
        MSupportFragment child = top(f.getChildFragmentManager());
        if (child != null && dispatchBack(child)) {
            return true;
        }
        return f.onBackPressedSupport();
    }

    static void start(MSupportFragment from, ISupportFragment to, Integer requestCode) {
        MSupportFragment target = (MSupportFragment) to;
        target.covered = from;
        if (requestCode != null) {
            target.resultTo = from;
            target.requestCode = requestCode;
        }
        from.getParentFragmentManager().beginTransaction()
                .add(from.getId(), target, tag(target))
                .hide(from)
                .commit();
    }

    static void startWithPop(MSupportFragment from, ISupportFragment to) {
        MSupportFragment target = (MSupportFragment) to;
        target.covered = from.covered;
        from.getParentFragmentManager().beginTransaction()
                .remove(from)
                .add(from.getId(), target, tag(target))
                .commit();
        List<MSupportFragment> removed = new ArrayList<>();
        removed.add(from);
        deliverResults(removed);
    }

    static void pop(MSupportFragment f) {
        List<MSupportFragment> removed = new ArrayList<>();
        removed.add(f);
        remove(f.getParentFragmentManager(), removed, f.covered);
    }

    /** Pops [f] and the fragments beneath it until one of [cls] is on top (or gone, if include). */
    static void popTo(MSupportFragment f, Class<?> cls, boolean include) {
        List<MSupportFragment> removed = new ArrayList<>();
        MSupportFragment cur = f;
        while (cur != null && cur.getClass() != cls) {
            removed.add(cur);
            cur = cur.covered;
        }
        if (cur == null) {
            return;
        }
        MSupportFragment show = cur;
        if (include) {
            removed.add(cur);
            show = cur.covered;
        }
        remove(f.getParentFragmentManager(), removed, show);
    }

    private static void remove(FragmentManager fm, List<MSupportFragment> removed, MSupportFragment show) {
        FragmentTransaction t = fm.beginTransaction();
        for (MSupportFragment r : removed) {
            t.remove(r);
        }
        if (show != null && show.isAdded()) {
            t.show(show);
        }
        t.commit();
        deliverResults(removed);
    }

    private static void deliverResults(List<MSupportFragment> removed) {
        for (MSupportFragment r : removed) {
            MSupportFragment target = r.resultTo;
            r.resultTo = null;
            if (target != null && target.isAdded() && !removed.contains(target)) {
                target.onFragmentResult(r.requestCode, r.resultCode, r.resultData);
            }
        }
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction t = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = (Fragment) fragments[i];
            t.add(containerId, f, tag(f));
            if (i != showPosition) {
                t.hide(f);
            }
        }
        t.commit();
    }

    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        FragmentTransaction t = fm.beginTransaction().show((Fragment) show);
        if (hide != show) {
            t.hide((Fragment) hide);
        }
        t.commit();
    }
}
