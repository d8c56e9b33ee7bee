/*
 * Shows one tab of product orders, loading ten at a time for the current user and the type given
 * in the fragment's arguments, and lets each row's buttons act on its order. initData reads the
 * type and starts a refresh, and the refresh layout's listener sets the page before calling
 * queryData, whose result replaces or extends the adapter's rows. Row actions either send a
 * request and drop the row when it succeeds, or open another page through the grandparent
 * fragment. RefreshEvents on the bus start a new refresh when their status matches this tab's
 * type, or when the type is "-1" or "-2".
 */
package com.dorvino.phone.clinic.order.product

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.rxbus.RxBus
import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.bean.ProductOrder
import com.dorvino.phone.bean.ProductOrderResult
import com.dorvino.phone.bean.event.RefreshEvent
import com.dorvino.phone.config.Config
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client
import com.dorvino.phone.tools.refreshStyle
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.common_list_refresh_view.*

class ProductOrderListFragment : CommonFragment() {

  private var page: Int = 1

  override fun contentViewId(): Int = R.layout.common_list_refresh_view

  override fun rxBusEnable(): Boolean { return true }

  override fun initView(savedInstanceState: Bundle?) {
    BusProvider.getBus().subscribe(this, object : RxBus.Callback<RefreshEvent>() {
      override fun onEvent(data: RefreshEvent) {
        // A tab reloads when the event's status text equals its type, e.g. RefreshEvent(3) reloads
        // the "3" tab; tabs typed "-1" or "-2" reload on every event.
        if (TextUtils.equals(type, data.status.toString())
          || TextUtils.equals("-1", type)
          || TextUtils.equals("-2", type)) {
          uiHandler.post {
            // startRefresh runs the listener's onRefresh, so page goes back to 1 before the query.
            refreshLayout.startRefresh()
          }
        }
      }
    })
    refreshLayout.refreshStyle(true, true)
    refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
      override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
        super.onRefresh(refreshLayout)
        // Page 1 makes queryData replace the adapter's rows rather than append to them.
        page = 1
        queryData()
      }

      override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
        super.onLoadMore(refreshLayout)
        // The page is raised before the query is sent; onFail lowers it again.
        page++
        queryData()
      }
    })

    // The adapter is created here, before initData or any bus event reaches code that uses it.
    mProductOrderAdapter = ProductOrderAdapter()
    dataView.setEmptyView(empty_view)
    dataView.adapter = mProductOrderAdapter
    dataView.layoutManager = LinearLayoutManager(context)
    mProductOrderAdapter.setItemClickCallback(object : AdapterListener<ProductOrder> {
      override fun callback(resId: Int, data: ProductOrder, position: Int) {
        // Rows are removed by the order itself: the position may be stale once the answer comes.
        val order = arrayListOf(data)
        when(resId) {
          R.id.btnDelete -> {
            // Only a result with isSuccess removes the row; a failed result or a network error
            // just shows a toast and leaves the row in place.
            Client.dataApi.deleteOrder(data.id)
              .compose(bindToLifecycle())
              .compose(RxUtils.applySchedulers())
              .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                  if (data.isSuccess) {
                    mProductOrderAdapter.removeData(order)
                  } else {
                    toast(data.msg)
                  }
                }

                override fun onFail(error: NetError) {
                  toast(error.message ?: "")
                }
              })
          }
          R.id.btnConfirm -> {
            // Receipt confirmation sends a map holding orderId, where the other requests pass the
            // id directly.
            val map = ArrayMap<String, Any>()
            map["orderId"] = data.id
            Client.dataApi.confirmReceipt(map)
              .compose(bindToLifecycle())
              .compose(RxUtils.applySchedulers())
              .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                  if (data.isSuccess) {
                    // A confirmed order leaves this tab's list, so its row is dropped locally
                    // instead of reloading the page; the tabs that list it now (received, all)
                    // reload.
                    mProductOrderAdapter.removeData(order)
                    BusProvider.getBus().post(RefreshEvent(3))
                  } else {
                    toast(data.msg)
                  }
                }

                override fun onFail(error: NetError) {
                  toast(error.message ?: "")
                }
              })
          }
          R.id.btnEvaluate -> {
            // Evaluation, payment, return and detail actions only open a page; the list is not
            // changed here.
            startPage(OrderEvaluateEditorFragment.newInstances(data))
          }
          // Both buttons open the same confirmation page, passing an empty second argument.
          R.id.btnExamine, R.id.btnPay -> {
            startPage(ConfirmProductFragment.newInstance(data, ""))
          }
          R.id.btnApplyReturn -> {
            startPage(ServiceEditorFragment.newInstances(data))
          }
          R.id.btnCancelReturn -> {
            // Cancelling a return removes the row once the server reports success.
            Client.dataApi.offRefund(data.id)
              .compose(bindToLifecycle())
              .compose(RxUtils.applySchedulers())
              .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                  if (data.isSuccess) {
                    mProductOrderAdapter.removeData(order)
                  } else {
                    toast(data.msg)
                  }
                }

                override fun onFail(error: NetError) {
                  toast(error.message ?: "")
                }
              })
          }
          R.id.btnCancelOrder, R.id.btnCancel -> {
            // Two button ids share the cancel-order request.
            Client.dataApi.offOrder(data.id)
              .compose(bindToLifecycle())
              .compose(RxUtils.applySchedulers())
              .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                  if (data.isSuccess) {
                    mProductOrderAdapter.removeData(order)
                  } else {
                    toast(data.msg)
                  }
                }

                override fun onFail(error: NetError) {
                  toast(error.message ?: "")
                }
              })
          }
          // resId 0 opens the order's detail page by its id.
          0 -> {
            startPage(ProductOrderDetailFragment.newInstances(data.id))
          }
        }
      }
    })}

  // Pages are opened by the host fragment two levels up (the tab container's parent).
  fun startPage(fragment: MSupportFragment) {
    (parentFragment?.parentFragment as MSupportFragment?)?.start(fragment)
  }

  override fun initData() {
    // A missing argument leaves type empty, and it is passed to the list request unchanged.
    type = arguments?.getString("type") ?: ""
    refreshLayout.startRefresh()
  }

  private fun queryData() {
    // Ten orders per page, filtered by this tab's type and the user id kept in Config.SP (empty if
    // none is stored).
    Client.dataApi.getUserOrderList(page, 10, type, Config.SP.get("user_Id", "") as String)
      .compose(bindToLifecycle())
      .compose(RxUtils.applySchedulers())
      .subscribe(object : XSubscriber<ProductOrderResult>() {
        override fun onSuccess(data: ProductOrderResult) {
          // The matching animation is finished whether or not isSuccess holds, and the rows in
          // data.data are shown either way.
          if (page == 1) {
            refreshLayout.finishRefreshing()
            mProductOrderAdapter.refresh(data.data)
          } else {
            refreshLayout.finishLoadmore()
            mProductOrderAdapter.append(data.data)
          }
          if (data.isSuccess) {
            // A full page means more may follow: 10 rows keep load-more on, 7 rows turn it off.
            // When isSuccess is false, the earlier load-more setting stays.
            val hasMore = data.data.size >= 10
            refreshLayout.setEnableLoadmore(hasMore)
            refreshLayout.setAutoLoadMore(hasMore)
          }
        }
        override fun onFail(error: NetError) {
          // Both animations are finished because the failed request may have come from either a
          // refresh or a load-more; a failed load-more asks for the same page next time.
          if (page > 1) page--
          refreshLayout.finishRefreshing()
          refreshLayout.finishLoadmore()
        }
      })
  }

  override fun bindEvent() {}

  // Holds the tab id from ProductOrdersFragment: "-1" for all orders, "0" to "4" for single
  // statuses.
  var type: String = ""
  lateinit var mProductOrderAdapter: ProductOrderAdapter
  companion object {
    /**
     * The type is stored in the arguments and read back in initData.
     */
    fun newInstances(type: String): ProductOrderListFragment {
      val fragment = ProductOrderListFragment()
      val bundle = Bundle()
      bundle.putString("type", type)
      fragment.arguments = bundle
      return fragment
    }
  }
}
