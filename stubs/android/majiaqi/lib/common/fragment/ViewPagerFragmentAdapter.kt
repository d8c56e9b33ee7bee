// Stand-in for android.majiaqi.lib ViewPagerFragmentAdapter: fixed fragment pages with titles,
// written from the app's callers. Only the current page is resumed, so the pages' onSupportVisible
// follows the selected page.
package android.majiaqi.lib.common.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerFragmentAdapter(
    fm: FragmentManager,
    val fragments: List<Fragment>,
    private val titles: List<CharSequence>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
