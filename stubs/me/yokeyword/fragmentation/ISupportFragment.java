// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation), written from the
// app's callers: the result codes and the hooks the navigation in MSupportFragment calls.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    /** Called when the fragment becomes the one the user sees. */
    void onSupportVisible();

    /** Called when the fragment is covered, hidden or paused. */
    void onSupportInvisible();

    /** Back was pressed while this fragment is on top; true if it handled it. */
    boolean onBackPressedSupport();

    /** Sets the result that the fragment which started this one for a result will receive. */
    void setFragmentResult(int resultCode, Bundle bundle);

    /** Receives the result of a fragment started with startForResult, when that fragment is popped. */
    void onFragmentResult(int requestCode, int resultCode, Bundle data);
}
