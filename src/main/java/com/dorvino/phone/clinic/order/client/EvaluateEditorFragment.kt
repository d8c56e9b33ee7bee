/*
 * Lets the user rate and review the doctor of an order, then posts the review. The order arrives
 * as a Serializable argument from newInstances. All wiring happens in initData, and only when that
 * argument is an Order with a doctor; otherwise the fields stay empty and the upload button has no
 * listener. The grade field is shared: the rating listener writes it and the upload handler reads
 * it.
 */
package com.dorvino.phone.clinic.order.client

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import com.dorvino.phone.R
import com.dorvino.phone.bean.Order
import com.dorvino.phone.config.http.BaseResult
import com.dorvino.phone.config.http.Client.dataApi
import com.dorvino.phone.config.http.Client.observe
import com.dorvino.phone.widget.RatingBar

class EvaluateEditorFragment : CommonFragment() {
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.headView).setBackgroundResource(R.color.white)
        requireView().findViewById<TextView>(R.id.pageTitle).text = "评价"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
    }

    override fun initData() {
        (arguments?.getSerializable("order") as? Order)?.let {
            it.doctor?.let { doctor ->
                requireView().findViewById<TextView>(R.id.doctorNameView).text = doctor.doctorName
                // The doctor's grade is shown followed by a unit suffix.
                requireView().findViewById<TextView>(R.id.gradeValueView).text = "${doctor.grade}分"
                requireView().findViewById<ImageView>(R.id.outlineView)
                    .setBackgroundResource(if (doctor.online == 0) R.drawable.oval_gray else R.drawable.oval_theme)
                // gradeView only displays the doctor's existing grade; evaluateView is the rating
                // the user sets.
                requireView().findViewById<RatingBar>(R.id.gradeView).setStar(doctor.grade.toFloat())
                requireView().findViewById<RatingBar>(R.id.evaluateView).isEnabled = true
                requireView().findViewById<RatingBar>(R.id.evaluateView)
                    .setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
                        override fun onRatingChange(f: Float) {
                            // The chosen stars are kept in grade and read when the review is
                            // uploaded.
                            grade = f
                        }
                    })
                // Starts the editable rating at the current grade, which is 1 on first load.
                requireView().findViewById<RatingBar>(R.id.evaluateView).setStar(grade)
                requireView().findViewById<EditText>(R.id.contentView).addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Shows the current length out of 150, e.g. 12 characters give
                            // "12/150"; this counter doesn't enforce the limit.
                            requireView().findViewById<TextView>(R.id.sizeView).text =
                                "${s?.length ?: 0}/150"
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, p0: Int, p1: Int, p2: Int) {}
                    }
                )
                requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
                    // The text goes through RegularUtils.replaceBlank first, so both the length
                    // check and the upload use its result.
                    val content =
                        RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.contentView).text.toString())
                    // Fewer than 6 characters after that step only shows a toast and sends
                    // nothing; 5 is rejected and 6 is accepted.
                    if (content.length < 6)
                        toast("请填写至少6个字评价")
                    else {
                        val params: ArrayMap<String, Any> = ArrayMap()
                        // The order is read from the arguments again, and its id, not its orderId,
                        // is sent as patientsId.
                        params["patientsId"] = (arguments?.getSerializable("order") as Order).id
                        params["doctorId"] = doctor.doctorId
                        // The rating is sent as the float's string form, e.g. 4 stars become
                        // "4.0".
                        params["satisfaction"] = grade.toString()
                        params["evaluate"] = content

                        observe(dataApi.addDoctorEvaluate(params))
                            .compose(bindToLifecycle())
                            .subscribe(object : XSubscriber<BaseResult>() {
                                override fun onSuccess(data: BaseResult) {
                                    // The server's message is shown either way, but the screen
                                    // closes only on success, so a failed upload can be retried.
                                    toast(data.msg)
                                    if (data.isSuccess) pop()
                                }

                                override fun onFail(error: NetError) {
                                    toast(error.message ?: "")
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Starts at one star until the user changes the rating.
     */
    private var grade = 1f

    override fun bindEvent() {}

    override fun contentViewId(): Int {
        return R.layout.evaluate_editor_fragment
    }

    companion object {
        /**
         * Stores the order under "order", the key initData and the upload handler read it back
         * from.
         */
        fun newInstances(order: Order): EvaluateEditorFragment {
            val fragment = EvaluateEditorFragment()
            val bundle = Bundle()
            bundle.putSerializable("order", order)
            fragment.arguments = bundle
            return fragment
        }
    }
}
