/*
 * Describes the server's HTTP endpoints as a Retrofit interface covering the store, cart,
 * addresses and orders, payment, video courses, clinics, doctors and patient sessions. GET methods
 * put their arguments into the URL query, while POST methods hand a map or a typed bean to the
 * configured converter as the request body. Each call returns an RxJava Flowable that emits the
 * decoded result type once the request runs. Every path begins with "/", so Retrofit resolves it
 * from the host root and drops any path part of the base URL.
 */
package com.dorvino.phone.config.http

import androidx.collection.ArrayMap
import com.dorvino.phone.InformationResult
import com.dorvino.phone.bean.Address
import com.dorvino.phone.bean.AddressDefResult
import com.dorvino.phone.bean.AddressResult
import com.dorvino.phone.bean.Cart
import com.dorvino.phone.bean.CartResult
import com.dorvino.phone.bean.ClassVideoResult
import com.dorvino.phone.bean.Clinic
import com.dorvino.phone.bean.Doctor
import com.dorvino.phone.bean.DoctorCountResult
import com.dorvino.phone.bean.EvaluateResult
import com.dorvino.phone.bean.IdentityResult
import com.dorvino.phone.bean.KnowledgeDetailsResult
import com.dorvino.phone.bean.KnowledgeResult
import com.dorvino.phone.bean.MyClassResult
import com.dorvino.phone.bean.Order
import com.dorvino.phone.bean.OrderCheckResult
import com.dorvino.phone.bean.ProductOrderDetailResult
import com.dorvino.phone.bean.ProductOrderResult
import com.dorvino.phone.bean.ProductPayResult
import com.dorvino.phone.bean.QAResult
import com.dorvino.phone.bean.UploadHead
import com.dorvino.phone.bean.VideoOrder
import com.dorvino.phone.bean.VideoSeriesDetailResult
import com.dorvino.phone.response.ADResult
import com.dorvino.phone.response.APKResult
import com.dorvino.phone.response.AliPayResult
import com.dorvino.phone.response.AreaResult
import com.dorvino.phone.response.CheckOrderResult
import com.dorvino.phone.response.ClassifyResult
import com.dorvino.phone.response.ClinicInfoResult
import com.dorvino.phone.response.ClinicResult
import com.dorvino.phone.response.CodeResult
import com.dorvino.phone.response.DoctorInfoResult
import com.dorvino.phone.response.DoctorResult
import com.dorvino.phone.response.LoginResult
import com.dorvino.phone.response.OrderDetailResult
import com.dorvino.phone.response.OrdersResult
import com.dorvino.phone.response.PatientResult
import com.dorvino.phone.response.ProductsResult
import com.dorvino.phone.response.WxPayResult
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface Api {

    @GET("/port/store/getClassifyList")
    fun getClassifyList(@Query("typeId") typeId:String,@Query("location") location: String): Flowable<ClassifyResult>

    /**
     * Kotlin String parameters can't be null, so an empty searchStr is still sent as searchStr=
     * rather than left out.
     */
    @GET("/port/store/getProductList")
    fun getProductList(@Query("typeId") typeId:String,@Query("classifyId") classifyId:String,@Query("searchStr") searchKey:String,@Query("location") location: String): Flowable<ProductsResult>

    @GET("/port/store/getRecommendProductList")
    fun getRecommendProductList(@Query("location") location: String): Flowable<ProductsResult>

    @GET("/port/knows/getKnowInfoList")
    fun getKnowInfoList(@QueryMap params : ArrayMap<String,Any>): Flowable<KnowledgeResult>


    @GET("/port/store/getOrderDetailsById")
    fun getOrderDetailsById(@Query("orderId") orderId:String): Flowable<ProductOrderDetailResult>

    /**
     * The whole map becomes the body, so the server sees exactly the keys the caller put in it.
     */
    @POST("/port/store/cartSettlement")
    fun cartSettlement(@Body params : ArrayMap<String,Any>): Flowable<ProductPayResult>

    /**
     * wxSdkPay and aliSdkPay take the same orderId and couponId pair and differ only in path and
     * decoded result type.
     */
    @GET("/port/pay/wxUnifiedorder")
    fun wxSdkPay(@Query("orderId") orderId:String,@Query("couponId") couponId:String): Flowable<WxPayResult>

    @GET("/port/pay/aliSdkPay")
    fun aliSdkPay(@Query("orderId") orderId:String,@Query("couponId") couponId:String): Flowable<AliPayResult>

    @POST("/port/store/orderComment")
    fun orderComment(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>


    @GET("/port/store/getInformationType")
    fun getInformationType(@Query("location") location: String): Flowable<ClassifyResult>

    @GET("/port/store/getInformationList")
    fun getInformationList(@Query("searchStr") searchKey:String,@Query("classifyId") classifyId:String,@Query("location") location: String): Flowable<InformationResult>

    @POST("/port/store/addInformationDiscuss")
    fun addInformationDiscuss(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>

    @GET("/port/knows/getKnowInfoDetail")
    fun getKnowInfoDetail(@QueryMap params : ArrayMap<String,Any>): Flowable<KnowledgeDetailsResult>

    /**
     * Only the annotation name reaches the server, so this sends id even though the Kotlin
     * parameter is userId.
     */
    @GET("/port/getClinicById")
    fun getClinicById(@Query("id")userId:String): Flowable<ClinicInfoResult>

    @POST("/port/getCode")
    fun getCode(@Body arrayMap: ArrayMap<String,Any>): Flowable<CodeResult>

    @POST("/port/changePatientDoctor")
    fun changePatientDoctor(@Body arrayMap: ArrayMap<String,Any>): Flowable<BaseResult>

    @GET("/port/getDoctorById")
    fun getDoctorById(@Query("id")userId:String): Flowable<DoctorInfoResult>

    @POST("/port/addDoctorEvaluate")
    fun addDoctorEvaluate(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>


    @GET("/port/store/getGoodsComments")
    fun getGoodsComments(@Query("productId") productId:String): Flowable<EvaluateResult>

    /**
     * The account value goes out under the query key mobile.
     */
    @GET("/port/getUserIsExists")
    fun checkUser(@Query("mobile") account:String): Flowable<IdentityResult>

    /**
     * Takes no arguments, so the request is the bare path.
     */
    @GET("/port/getOpenArea")
    fun getOpenArea(): Flowable<AreaResult>
    //登录
    @POST("/port/clinicLogin")
    fun login(@Body params : ArrayMap<String,Any>): Flowable<LoginResult>

    //处方历史查询
    @GET("/port/getRecipeList")
    fun queryClinicPrescription(@Query("page") page:Int,@Query("limit") limit:Int,@Query("clinicId") clinicId:String): Flowable<OrdersResult>

    //问诊局（处方）查询
    @POST("/port/getPatientsList")
    fun getPatientsList(@Body params : ArrayMap<String,Any>): Flowable<OrdersResult>


    /**
     * Like most map-based POSTs here, this decodes only a BaseResult, so the caller learns success
     * from its code and nothing more.
     */
    @POST("/port/updatePatients")
    fun updatePatients(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>

    @POST("/port/deletePatients")
    fun deletePatients(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>


    //处方查询问诊局信息
    @GET("/port/getPatientsByGroupId")
    fun getPatientsById(@Query("groupId") id:String): Flowable<OrderDetailResult>

    /**
     * time is a plain String; nothing here formats a date, so the caller builds the exact text.
     */
    @GET("/port/selectPatientsByDoctorId")
    fun selectPatientsByDoctorId(@Query("doctorId") doctorId:String,@Query("time") time:String): Flowable<DoctorCountResult>
    //获根据订单取问诊局信息
    @GET("/port/getPatientsByOrderId")
    fun getPatientsByOrderId(@Query("orderId") id:String): Flowable<OrderDetailResult>

    //修改密码
    @POST("/port/changePassWord")
    fun changePassWord(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>



    @POST("/port/saveClinicDeviceNumber")
    fun saveClinicDeviceNumber(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>


    //诊所注册
    @POST("/port/clinicRegister")
    fun clinicRegister(@Body clinic: Clinic): Flowable<ClinicResult>

    /**
     * Typed bodies such as Doctor are serialized from their fields, unlike the ArrayMap calls,
     * whose keys are free-form.
     */
    @POST("/port/doctorRegister")
    fun doctorRegister(@Body doctor: Doctor): Flowable<DoctorResult>

    @POST("/port/updateDoctor")
    fun updateDoctor(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>

    //问诊局信息
    @GET("/port/getPatientsInfo")
    fun getPatientsInfo(@Query("userId") userId:String,@Query("type") type:String): Flowable<CheckOrderResult>

    //创建问诊局
    @POST("/port/createPatients")
    fun createPatients(@Body order: Order):  Flowable<PatientResult>


    @POST("/port/getPatientsForDoc")
    fun getPatientsForDoc(@Body params : ArrayMap<String,Any>): Flowable<OrdersResult>

    @POST("/port/setClinicIcon")
    fun setClinicIcon(@Body params : UploadHead): Flowable<BaseResult>

    /**
     * Sends the number as a GET query, unlike getCode, which sends its fields in a POST body.
     */
    @GET("/port/resetCode")
    fun resetCode(@Query("mobile") mobile:String): Flowable<CodeResult>

    //查询订单支付状态
    @GET("/port/getPayResult")
    fun loopOrderStatus(@Query("orderId") orderId:String): Flowable<BaseResult>


    //查询医生
    @GET("/port/getDoctorList")
    fun getDoctorList(@Query("location") location: String,@Query("hasTongue") hasTongue:String): Flowable<DoctorResult>

    //查询医生
    @GET("/port/searchDoctor")
    fun searchDoctor(@Query("location") location: String,@Query("searchStr") searchStr:String): Flowable<DoctorResult>


    /**
     * Same result type as getDoctorAd; only this one is filtered by location.
     */
    @GET("/port/getClinicAd")
    fun getClinicAd(@Query("location") location : String): Flowable<ADResult>

    @GET("/port/getDoctorAd")
    fun getDoctorAd(): Flowable<ADResult>


    @GET("/port/checkWhetherPay")
    fun checkWhetherPay(@Query("userId") userId:String): Flowable<OrderCheckResult>


    @GET("/port/video/getVideoClassifyList")
    fun getVideoClassifyList(@Query("location") location: String): Flowable<ClassifyResult>


    /**
     * Paging values become decimal text, e.g. page=2&limit=10.
     */
    @GET("/port/video/getVideoByClassifyId")
    fun getVideoByClassifyId(@Query("page") page : Int,@Query("limit") limit : Int,@Query("classifyId") classifyId: String,@Query("location") location: String): Flowable<ClassVideoResult>

    @GET("/port/video/getIsRecommendSeries")
    fun getIsRecommendSeries(@Query("location") location: String): Flowable<ClassVideoResult>

    @GET("/port/video/getSeriesDetails")
    fun queryVideoSeriesById(@Query("userId") userId:String,@Query("seriesId") seriesId:String): Flowable<VideoSeriesDetailResult>

    /**
     * Decodes the same ProductPayResult type as cartSettlement, so video purchases and cart
     * checkouts share one payment result shape.
     */
    @POST("/port/video/createVideoOrder")
    fun createVideoOrder(@Body data : VideoOrder): Flowable<ProductPayResult>

    /**
     * Like queryOrderPayStatus, this reads an order's state by orderId into a bare BaseResult, so
     * code is the only signal.
     */
    @GET("/port/video/getOrderByStatus")
    fun getOrderByStatus(@Query("orderId") orderId:String): Flowable<BaseResult>

    @GET("/port/video/getUserCurriculum")
    fun getUserCurriculum(@Query("userId") userId:String): Flowable<MyClassResult>

    /**
     * Sends only the series id; no user is passed.
     */
    @GET("/port/video/addLearningNum")
    fun addLearningNum(@Query("seriesId") seriesId:String): Flowable<BaseResult>

    @POST("/port/appendFeedback")
    fun appendFeedback(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>

    @GET("/port/store/getCartList")
    fun getCartList(@Query("userId") userId:String): Flowable<CartResult>

    /**
     * ids is one string, so joining several ids is up to the caller; Retrofit sends it as a single
     * value.
     */
    @GET("/port/store/removeCartByIds")
    fun removeCartByIds(@Query("ids") ids:String): Flowable<BaseResult>


    /**
     * Posts the whole Cart bean.
     */
    @POST("/port/store/changeShoppingCart")
    fun changeShoppingCart(@Body params : Cart): Flowable<BaseResult>

    @GET("/port/store/getUserAddressList")
    fun getAddressList(@Query("userId") userId:String): Flowable<AddressResult>

    /**
     * Posts the whole Address bean.
     */
    @POST("/port/store/changeUserAddress")
    fun changeUserAddress(@Body params : Address): Flowable<BaseResult>

    @GET("/port/store/getUserDeafaultAddress")
    fun getUserDefaultAddress(@Query("userId") userId:String): Flowable<AddressDefResult>

    @GET("/port/store/removeUserAddress")
    fun removeUserAddress(@Query("ids") ids:String): Flowable<BaseResult>

    @GET("/port/getAnswerList")
    fun getAnswerList(): Flowable<QAResult>

    @GET("/port/getVersionMessage")
    fun checkApkVersion(): Flowable<APKResult>

    /**
     * orderStatus travels as text next to the Int paging values.
     */
    @GET("/port/store/getUserOrderList")
    fun getUserOrderList(@Query("page") page:Int,@Query("limit") limit:Int,@Query("orderStatus") orderStatus:String,@Query("userId") userId:String): Flowable<ProductOrderResult>

    /**
     * deleteOrder, offRefund and offOrder change order state through GET, with the order id as
     * their only input.
     */
    @GET("/port/store/deleteOrder")
    fun deleteOrder(@Query("orderId") orderId:String): Flowable<BaseResult>

    @GET("/port/store/offRefund")
    fun offRefund(@Query("orderId") orderId:String): Flowable<BaseResult>

    @GET("/port/store/offOrder")
    fun offOrder(@Query("orderId") orderId:String): Flowable<BaseResult>

    /**
     * confirmReceipt and applyRefund send free-form maps, so the caller picks the body keys.
     */
    @POST("/port/store/confirmReceipt")
    fun confirmReceipt(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>

    @POST("/port/store/applyRefund")
    fun applyRefund(@Body params : ArrayMap<String,Any>): Flowable<BaseResult>

    @GET("/port/store/queryOrderPayStatus")
    fun queryOrderPayStatus(@Query("orderId") orderId:String): Flowable<BaseResult>


}
