// Stand-in for Fragmentation's DefaultHorizontalAnimator, written from the app's callers: a
// sideways slide, using the framework's slide animations (no library resources here).
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
