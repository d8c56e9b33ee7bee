/*
 * Bottom sheet dialog in which the user picks a product spec, sets a quantity, and then either
 * adds the resulting cart entry or goes to payment. show(callback, product) fills the header and
 * the spec grid from the product, then opens the dialog. reader wires up the grid and buttons, so
 * it must have run before show uses mSpaceLabelAdapter. A spec tap stores the chosen Spec in mSpec
 * and updates the selected-value and price labels. Both action buttons run the same checks, build
 * a Cart through CartTools and pass it to the Callback tagged "add" or "pay".
 */
package com.dorvino.phone.clinic.product

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvino.phone.R
import com.dorvino.phone.base.BaseDialog
import com.dorvino.phone.bean.Cart
import com.dorvino.phone.bean.Product
import com.dorvino.phone.bean.Spec
import com.dorvino.phone.clinic.order.CartTools

class ProductSpaceDialog(context: Context) : BaseDialog(context) {

    /**
     * Spec chosen in the grid. It stays null until a tap, and it reaches CartTools as null when
     * the product has no specs.
     */
    private var mSpec: Spec? = null
    private var mISimpleCallback: Callback? = null
    private lateinit var mSpaceLabelAdapter: SpaceLabelAdapter
    /**
     * Set only by show, so a button tap before show would hit an uninitialized lateinit.
     */
    private lateinit var mProduct: Product

    init {
        window?.setWindowAnimations(R.style.picker_dialog_anim)
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun getView(): Int {
        return R.layout.product_space_pop_windows
    }

    override fun reader(context: Context, view: View) {
        val popWindows = PopupWindow(view, MATCH_PARENT, WRAP_CONTENT, true)
        popWindows.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindows.isOutsideTouchable = true
        popWindows.isTouchable = true

        mSpaceLabelAdapter = SpaceLabelAdapter()
        findViewById<RecyclerView>(R.id.dataView).adapter = mSpaceLabelAdapter
        findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(context, 3)

        mSpaceLabelAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Spec> {
            override fun onItemClick(item: Spec, position: Int) {
                // choose highlights the row and returns its Spec, so the labels show the tapped
                // spec's value and price instead of the base price set in show.
                mSpec = mSpaceLabelAdapter.choose(position)
                findViewById<TextView>(R.id.tvSpace).setText("已选：${mSpec?.standardValue}")
                findViewById<TextView>(R.id.tvPrice).setText("￥${mSpec?.standardPrice}")
            }
        })

        findViewById<TextView>(R.id.btnAddCart).setOnClickListener {
            // A spec is required only when the product's spec list is not judged empty; products
            // without specs go straight to the quantity check.
            if (!Kits.XEmpty.check(mProduct.productStandardList) && mSpec == null) {
                ToastHelper.DEFAULT.show("请选择规格")
            } else {
                if (findViewById<EditText>(R.id.tvCount).text.isNullOrEmpty()) {
                    ToastHelper.DEFAULT.show("请选择检查要购买的数量")
                } else {
                    val cart = CartTools.buildCartByProduct(
                        mProduct, mSpec, findViewById<EditText>(R.id.tvCount).text.toString()
                    )
                    // Unlike the pay branch, adding leaves the dialog open after the callback.
                    mISimpleCallback?.callback("add", cart)
                }
            }
        }
        findViewById<TextView>(R.id.btnPay).setOnClickListener {
            if (!Kits.XEmpty.check(mProduct.productStandardList) && mSpec == null) {
                ToastHelper.DEFAULT.show("请选择规格")
            } else {
                if (findViewById<EditText>(R.id.tvCount).text.isNullOrEmpty()) {
                    ToastHelper.DEFAULT.show("请选择检查要购买的数量")
                } else {
                    val cart = CartTools.buildCartByProduct(
                        mProduct, mSpec, findViewById<EditText>(R.id.tvCount).text.toString()
                    )
                    mISimpleCallback?.callback("pay", cart)
                    dismiss()
                }
            }
        }
        findViewById<ImageView>(R.id.btnCancel).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.btnCut).setOnClickListener {
            // Empty or unparsable text counts as 0, and the result is clamped to at least 1. For
            // example, empty text gives -1 and then 1, and "5" gives 4.
            var count = (findViewById<EditText>(R.id.tvCount).text.toString().toIntOrNull() ?: 0) - 1
            if (count < 1) {
                count = 1
            }
            findViewById<EditText>(R.id.tvCount).setText(count.toString())
            // Moves the cursor to the end of the new text, for example index 2 after "10".
            findViewById<EditText>(R.id.tvCount).setSelection(count.toString().length)
        }
        findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            // There is no upper bound here: empty text gives 1 and "9" gives 10.
            val count = (findViewById<EditText>(R.id.tvCount).text.toString().toIntOrNull() ?: 0) + 1
            findViewById<EditText>(R.id.tvCount).setText(count.toString())
            findViewById<EditText>(R.id.tvCount).setSelection(count.toString().length)
        }
    }

    fun show(simpleCallback: Callback, product: Product) {
        this.mISimpleCallback = simpleCallback
        this.mProduct = product
        // Hides the spec section when the list is judged empty; otherwise the grid is reloaded
        // with this product's specs.
        if (Kits.XEmpty.check(mProduct.productStandardList)) {
            findViewById<LinearLayout>(R.id.spaceView).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.spaceView).setVisibility(View.VISIBLE)
            mSpaceLabelAdapter.refresh(mProduct.productStandardList)
        }
        // Corners are rounded with radius 25, and an empty path is used when mainImg is null.
        ILFactory.getLoader().loadCorner(
            mProduct.mainImg ?: "",
            findViewById(R.id.ivImage),
            25,
            ILoader.Options(R.color.baseBackground, R.color.baseBackground)
        )
        findViewById<TextView>(R.id.tvProductName).text = mProduct.title
        // Starts with the product's base price, which a later spec tap overwrites.
        findViewById<TextView>(R.id.tvPrice).text = "￥" + mProduct.price
        show()
    }

    /**
     * Receives the built Cart tagged "add" from the add button or "pay" from the pay button.
     */
    interface Callback {
        fun callback(type: String, data: Cart)
    }
}
