/*
 * Shows the user's saved addresses in a pull-to-refresh list, lets the user add, edit and delete
 * them, and, when opened in choose mode, hands a tapped address back to the caller. initView wires
 * the views and listeners, and initData then starts the first refresh, whose listener calls
 * loadAddress to fetch the list and replace the adapter contents. Adding and editing both open the
 * editor with reCode, and onFragmentResult reloads the list when the editor answers. Every network
 * call passes through bindToLifecycle and RxUtils.applySchedulers before it is subscribed.
 */
package com.dorvino.phone.clinic.address

import android.app.Activity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.bean.Address
import com.dorvino.phone.bean.AddressResult
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.refreshStyle
import com.dorvino.phone.widget.ListRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class AddressManagerFragment : CommonFragment() {
    private lateinit var mAddressAdapter: AddressAdapter
    /**
     * Shared request code for both the add and edit flows, so onFragmentResult treats the two
     * results the same way.
     */
    private val reCode = 0x01
    override fun bindEvent() {

    }

    override fun contentViewId(): Int = R.layout.address_manager_fragment

    override fun initView(savedInstanceState: Bundle?) {
        val btnBack = requireView().findViewById<ImageView>(R.id.btnBack)
        btnBack.setOnClickListener {
            this@AddressManagerFragment.pop()
        }

        requireView().findViewById<TextView>(R.id.pageTitle).text = "地址管理"

        requireView().findViewById<TextView>(R.id.rightBtn).text = "添加"
        requireView().findViewById<TextView>(R.id.rightBtn).visibility = View.VISIBLE

        mAddressAdapter = AddressAdapter()
        with(requireView().findViewById<ListRecyclerView>(R.id.dataView)) {
            layoutManager = LinearLayoutManager(context)
            adapter = mAddressAdapter
        }

        //刷新
        val refreshLayout = requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        refreshLayout.refreshStyle(true, false)
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                    super.onRefresh(refreshLayout)
                    // Each pull, and each programmatic startRefresh, reloads the whole list;
                    // nothing is paged or merged.
                    loadAddress()
                }
            })

        requireView().findViewById<TextView>(R.id.rightBtn).setOnClickListener {
            startForResult(AddressEditorFragment.newInstance(null), reCode)
        }

        //选择
        val choose = arguments?.getBoolean("choose") ?: false
        mAddressAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Address> {
            override fun onItemClick(item: Address, position: Int) {
                if (choose) {
                    val bundle = Bundle()
                    bundle.putParcelable("address", item)
                    // The caller that started this fragment for a result receives the chosen
                    // address under the key "address".
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
            }
        })

        //操作监听
        mAddressAdapter.setCallback(object : AdapterListener<Address> {
            override fun callback(resId: Int, data: Address, position: Int) {
                when (resId) {
                    R.id.btnEditor -> {//修改
                        startForResult(AddressEditorFragment.newInstance(data), reCode)
                    }

                    R.id.delView -> {//删除
                        // Captured out here because inside onSuccess the name data refers to the
                        // BaseResult parameter, not to the address.
                        val address = arrayListOf(data)
                        Client.dataApi
                            .removeUserAddress(data.id)
                            .compose(bindToLifecycle())
                            .compose(RxUtils.applySchedulers())
                            .subscribe(object : XSubscriber<BaseResult>() {
                                override fun onSuccess(data: BaseResult) {
                                    if (data.isSuccess) {
                                        // The row is removed locally only after the server reports
                                        // success, by the address itself, not its earlier index.
                                        mAddressAdapter.removeData(address)
                                    } else
                                        toast(data.msg)
                                }

                                override fun onFail(error: NetError) {
                                    // An error without a message still produces a toast, with
                                    // empty text.
                                    toast(error.message ?: "")
                                }
                            })

                    }
                }
            }
        })
    }

    override fun initData() {
        // This relies on initView having already registered the refresh listener, because
        // startRefresh reaches loadAddress only through that listener.
        requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)

        // A cancelled editor or a result with a null bundle leaves the list unchanged.
        if (reCode == requestCode &&
            resultCode == Activity.RESULT_OK &&
            data != null
        ) {
            requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).startRefresh()
        }
    }

    /**
     * 获取地址列表
     */
    private fun loadAddress() {
        // The user id is read from preferences under "user_Id", with an empty string as the
        // default, and is cast to String.
        val userId = Config.SP.get("user_Id", "") as String
        Client.dataApi
            .getAddressList(userId)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<AddressResult>() {
                override fun onSuccess(data: AddressResult) {
                    // The refresh indicator is closed on both success and failure, so it never
                    // keeps spinning after a reply.
                    requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                        .finishRefreshing()

                    if (data.isSuccess) {
                        // The server list replaces the adapter's contents rather than being
                        // appended to them.
                        mAddressAdapter.refresh(data.data)
                    } else
                        toast(data.msg)
                }

                override fun onFail(error: NetError) {
                    requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
                        .finishRefreshing()
                    toast(error.message ?: "")
                }
            })
    }

    companion object {
        /**
         * Passing true puts the fragment in choose mode, so that tapping a row returns that
         * address and closes the fragment.
         */
        fun newInstances(isChoose: Boolean): AddressManagerFragment {
            val args = Bundle()
            args.putBoolean("choose", isChoose)
            val fragment = AddressManagerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
