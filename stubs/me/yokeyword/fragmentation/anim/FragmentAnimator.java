// Stand-in for Fragmentation's FragmentAnimator, written from the app's callers: the four
// animation resources of a fragment transition (0 = none). The stand-in navigation does not
// animate, so these are only carried.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator() {
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
