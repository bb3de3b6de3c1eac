/*
 * Shows an informational page inside a pager-hosting activity: the view is inflated from a layout
 * and bound lazily, then three click handlers are attached. One button asks the host activity to
 * move the pager forward, and two links open external web pages through AppUtil.
 */
package com.melrero.dr.wallet.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melrero.dr.wallet.R
import com.melrero.dr.wallet.databinding.FragmentAggregationAboutBinding
import com.melrero.dr.wallet.ui.interfaces.ViewPagerScroller
import com.melrero.dr.wallet.util.AppUtil
import com.melrero.dr.wallet.util.viewBinding

class AggregationAboutFragment : BaseFragment() {
    /**
     * Bound from the view that onCreateView inflates, so it is only usable from onViewCreated
     * onward.
     */
    private val binding: FragmentAggregationAboutBinding by viewBinding(FragmentAggregationAboutBinding::bind)

    /**
     * Does nothing when the host activity is not a ViewPagerScroller; page index 1 is the second
     * page when counting from zero.
     */
    private fun scrollToSecondPage(view: View) {
        (activity as? ViewPagerScroller)?.scrollToPage(1)
    }

    private fun openJipdecSite(view: View) {
        AppUtil.openUrl(activity, "https://www.jipdec.or.jp/")
    }

    private fun openSecuritySite(view: View) {
        AppUtil.openUrl(activity, "https://www.drwallet.jp/account_aggregation/security")
    }

    /**
     * Inflates without attaching to the container, leaving attachment to the fragment framework.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_aggregation_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.nextButton.setOnClickListener { scrollToSecondPage(it) }
        binding.jipdecLink.setOnClickListener { openJipdecSite(it) }
        binding.securityLink.setOnClickListener { openSecuritySite(it) }
    }
}
