/*
 * Declares the cloud server's REST calls for Retrofit: each method maps one verb and relative path
 * to a Call, filling @Path values into the path, @Query and @QueryMap into the query string,
 * @Field pairs into a form body and @Body objects through the client's converter. Nothing is sent
 * on declaration; a caller executes or enqueues the returned Call once and clones it to send
 * again. @JvmSuppressWildcards keeps Kotlin from writing wildcard generics such as Map<String, ?>
 * into the Java signatures, which Retrofit refuses in parameter types. Paths carry no leading
 * slash, so each resolves under the base URL's own path.
 */
package app.net.api

import com.ralranix.iot.dm.app.data.AuthorizedDeviceBody
import com.ralranix.iot.dm.app.data.DeviceDataDeleteBody
import com.ralranix.iot.dm.app.data.DeviceRuleConfigBean
import com.ralranix.iot.dm.app.data.DeviceStorageListBean
import com.ralranix.iot.dm.app.data.DeviceStorageUsedTimeListBean
import com.ralranix.iot.dm.app.data.DevicesFlowListBean
import com.ralranix.iot.dm.app.data.ExtImportBody
import com.ralranix.iot.dm.app.data.ExtManufactureBody
import com.ralranix.iot.dm.app.data.ExternalData
import com.ralranix.iot.dm.app.data.OldDeviceListBean
import com.ralranix.iot.dm.app.data.PropertyBean
import com.ralranix.iot.dm.app.data.RespAuthorizedDevice
import com.ralranix.iot.dm.app.data.ScanModulesBean
import com.ralranix.iot.dm.app.data.SensorConfigListBean
import com.ralranix.iot.dm.app.data.SensorWarnBean
import com.ralranix.iot.dm.app.data.StorageBean
import com.ralranix.iot.dm.app.data.net.request.OrderGoodsByVoucherBody
import com.ralranix.iot.dm.app.data.net.request.OrderGoodsWXBody
import com.ralranix.iot.dm.app.data.net.request.ReqControllersStateBody
import com.ralranix.iot.dm.app.data.net.request.ReqOrderFlowByVoucherBean
import com.ralranix.iot.dm.app.data.net.request.ReqOrderFlowByWXBean
import com.ralranix.iot.dm.app.data.net.request.ReqOrderVoucherBean
import com.ralranix.iot.dm.app.data.net.request.ReqPlatformBean
import com.ralranix.iot.dm.app.data.net.request.RespLiveDataUrlBean
import com.ralranix.iot.dm.app.data.net.request.RespLiveUrlBean
import com.ralranix.iot.dm.app.data.net.response.AreaBean
import com.ralranix.iot.dm.app.data.net.response.BatteryBean
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DataPointsBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.RespFarmListData
import com.ralranix.iot.dm.app.data.net.response.MessageListBean
import com.ralranix.iot.dm.app.data.net.response.ReqSubAccount
import com.ralranix.iot.dm.app.data.net.response.RespAccountBean
import com.ralranix.iot.dm.app.data.net.response.RespAllLabelBean
import com.ralranix.iot.dm.app.data.net.response.RespDeviceStatue
import com.ralranix.iot.dm.app.data.net.response.RespDeviceType
import com.ralranix.iot.dm.app.data.net.response.RespFlowBean
import com.ralranix.iot.dm.app.data.net.response.RespGoodsBean
import com.ralranix.iot.dm.app.data.net.response.RespHomeDevice
import com.ralranix.iot.dm.app.data.net.response.RespManufacturerBean
import com.ralranix.iot.dm.app.data.net.response.RespManufacturerModuleBean
import com.ralranix.iot.dm.app.data.net.response.RespNearDevices
import com.ralranix.iot.dm.app.data.net.response.RespOrderList
import com.ralranix.iot.dm.app.data.net.response.RespStatisticsData
import com.ralranix.iot.dm.app.data.net.response.RespTrailsBean
import com.ralranix.iot.dm.app.data.net.response.RespVoucherCountBean
import com.ralranix.iot.dm.app.data.net.response.RespWxPayBean
import com.ralranix.iot.dm.app.data.net.response.VerifySubAccountBean
import com.ralranix.iot.dm.app.login.data.IotUser
import com.ralranix.iot.dm.app.login.data.RespUser
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** Marks a call whose body keeps its null values (a key sent as null clears it at the server). */
annotation class SerializeNulls

/** The cloud server's calls, one Retrofit method each, as [CloudApiClient] creates them. */
@JvmSuppressWildcards
interface CloudApi {

    // Login, session and push registration
    @POST("api/login/password")
    fun loginByPassword(@Body permit: RequestBody): Call<RespUser>

    /**
     * A prebuilt RequestBody passes through Retrofit unconverted, so the caller fixes its media
     * type and bytes; loginByPassword works the same way.
     */
    @POST("api/login/telephone")
    fun loginByTelephone(@Body loginInfo: RequestBody): Call<RespUser>

    /**
     * The raw ResponseBody is returned unparsed, so the caller reads it and must close it.
     */
    @POST("api/login/telephone/code")
    fun verifyTelephone(@Body verifyCode: RequestBody): Call<ResponseBody>

    /**
     * Sent as a form body; when accountToken is null Retrofit leaves that field out instead of
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST("api/login/wechat")
    fun wechatLogin(
        @Field("code") code: String,
        @Field("state") state: String,
        @Field("account_token") accountToken: String?
    ): Call<RespUser>

    /**
     * Declared as a property, so the GET annotation sits on its getter, getIotSession, which is
     * the method Retrofit proxies; each read returns a new Call.
     */
    @get:GET("api/user/session")
    val iotSession: Call<IotUser>

    /**
     * When registrationId is null the form carries only platform and language.
     */
    @FormUrlEncoded
    @POST("api/push/token")
    fun registerPushToken(
        @Field("platform") platform: String,
        @Field("language") language: Int,
        @Field("registration_id") registrationId: String?
    ): Call<ResponseBody>

    /**
     * Same verb, path and three fields as registerPushToken, so the two build identical requests.
     */
    @FormUrlEncoded
    @POST("api/push/token")
    fun postOperateNotify(
        @Field("platform") platform: String,
        @Field("language") language: Int,
        @Field("registration_id") registrationId: String?
    ): Call<ResponseBody>

    /**
     * A PUT to its own path with the same three fields; the parameter is named appLanguageType but
     * its form key is language.
     */
    @FormUrlEncoded
    @PUT("api/push/language")
    fun updateLanguage(
        @Field("platform") platform: String,
        @Field("language") appLanguageType: Int,
        @Field("registration_id") registrationId: String?
    ): Call<ResponseBody>

    @GET("api/push/token/offline")
    fun getOfflineDevToken(): Call<ResponseBody>

    /**
     * A POST with no body; Retrofit sends an empty request body for it.
     */
    @POST("api/logout")
    fun logout(): Call<ResponseBody>

    // Devices: search, follow, info, groups, live video and share messages
    @GET("api/config/sensors")
    fun getSensorConfigList(): Call<SensorConfigListBean>

    @GET("api/device_types")
    fun fetchDeviceTypes(): Call<RespDeviceType>

    @GET("api/labels")
    fun fetchLabels(): Call<RespAllLabelBean>

    @GET("api/groups")
    fun getDeviceGroups(): Call<RespAllLabelBean>

    @PUT("api/groups/devices")
    fun updateDevicesGroup(@Body body: RequestBody): Call<ResponseBody>

    /**
     * Each map entry becomes one query pair, its value written through toString; a null key or
     * value makes Retrofit throw. Unlike searchDevices, values may be numbers or booleans.
     */
    @GET("api/devices")
    fun search(@QueryMap params: Map<String, Any>): Call<RespHomeDevice>

    @GET("api/devices/search")
    fun searchDevices(@QueryMap params: Map<String, String>): Call<RespHomeDevice>

    /**
     * The two doubles and the radius are written into the query with their toString forms.
     */
    @GET("api/devices/nearby")
    fun getNearbyDevices(
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double,
        @Query("radius") radius: Int
    ): Call<RespNearDevices>

    @POST("api/devices/follow")
    fun followDevice(@Body body: Map<String, String>): Call<ResponseBody>

    /**
     * The same kind of map body as followDevice, sent to the share path with accept added as a
     * true or false query value.
     */
    @POST("api/devices/follow/share")
    fun follow(@Body body: Map<String, String>, @Query("accept") accept: Boolean): Call<ResponseBody>

    @DELETE("api/devices/{device_id}/follow")
    fun unfollowDevice(@Path("device_id") deviceId: String): Call<ResponseBody>

    @DELETE("api/devices/{device_id}/properties")
    fun deleteProperties(@Path("device_id") deviceId: String): Call<ResponseBody>

    @GET("api/devices/{device_id}/base")
    fun getDeviceBaseInfo(@Path("device_id") deviceId: String): Call<RespDeviceStatue>

    @GET("api/devices/{device_id}/detail")
    fun getDeviceDetail(@Path("device_id") deviceId: String): Call<DeviceBean>

    /**
     * Same path as updateDevice; only the verb tells the read from the write.
     */
    @GET("api/devices/{device_id}")
    fun getDevice(@Path("device_id") deviceId: String): Call<DeviceBean>

    /**
     * The map goes through the client's body converter; its value type is non-null, so no entry
     * here can be null.
     */
    @PUT("api/devices/{device_id}")
    fun updateDevice(@Path("device_id") deviceId: String, @Body body: Map<String, Any>): Call<ResponseBody>

    /**
     * Unlike updateDevice, values may be null, and the annotation above marks this as the call
     * whose nulls are kept in the body.
     */
    @SerializeNulls
    @PUT("api/devices/{device_id}/config")
    fun updateDeviceConfig(@Path("device_id") deviceId: String, @Body body: Map<String, Any?>): Call<ResponseBody>

    /**
     * Takes a prebuilt RequestBody like the login calls, so no converter touches it.
     */
    @PUT("api/devices/{device_id}/property_rights")
    fun updatePropertyRights(@Path("device_id") deviceId: String, @Body body: RequestBody): Call<ResponseBody>

    @POST("api/devices/{device_id}/wipe")
    fun wipeDevice(@Path("device_id") deviceId: String): Call<ResponseBody>

    @POST("api/devices/{device_id}/awaken")
    fun awakenDevice(@Path("device_id") deviceId: String, @Body body: Map<String, Any>): Call<ResponseBody>

    @GET("api/devices/{device_id}/live_data")
    fun getLiveDataUrl(@Path("device_id") deviceId: String): Call<RespLiveDataUrlBean>

    @GET("api/devices/{device_id}/live")
    fun getLiveUrl(@Path("device_id") deviceId: String): Call<RespLiveUrlBean>

    @GET("api/farms")
    fun getFarms(): Call<RespFarmListData>

    /**
     * farmId is an Int, written into the path in decimal, unlike the String device ids.
     */
    @PUT("api/farms/{farm_id}")
    fun updateFarm(@Path("farm_id") farmId: Int, @Body body: Map<String, Any>): Call<ResponseBody>

    /**
     * offset and num are sent exactly as given; nothing here bounds them.
     */
    @GET("api/messages")
    fun getMessages(
        @Query("type") type: String,
        @Query("offset") offset: Int,
        @Query("num") num: Int
    ): Call<MessageListBean>

    /**
     * messageId is an Int path value, and the map body goes through the converter.
     */
    @PUT("api/messages/{message_id}")
    fun handleMessage(@Path("message_id") messageId: Int, @Body body: Map<String, Any>): Call<ResponseBody>

    // Data points, statistics and tracks
    @GET("api/devices/{device_id}/datapoint")
    fun getDataPoint(@Path("device_id") deviceId: String, @Query("name") name: String): Call<DataPointBean>

    /**
     * This and getDataPoint each take one name and return a single DataPointBean, differing only
     * in path.
     */
    @GET("api/devices/{device_id}/datapoints/latest")
    fun getLatestDataPoint(@Path("device_id") deviceId: String, @Query("name") name: String): Call<DataPointBean>

    /**
     * Every parameter has a non-null type, so a Kotlin caller always sends all six query keys.
     */
    @GET("api/devices/{device_id}/datapoints")
    fun getDataPoints(
        @Path("device_id") deviceId: String,
        @Query("name") name: String,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("offset") offset: Int,
        @Query("num") num: Int,
        @Query("order") order: String
    ): Call<DataPointsBean>

    /**
     * The same window and paging as getDataPoints but with no name filter.
     */
    @GET("api/devices/{device_id}/datapoints/public")
    fun getPublicDataPoints(
        @Path("device_id") deviceId: String,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("offset") offset: Int,
        @Query("num") num: Int,
        @Query("order") order: String
    ): Call<DataPointsBean>

    /**
     * Replaces offset and num paging with a precision string; getXssOilHistoryData sends the same
     * keys to the history path.
     */
    @GET("api/devices/{device_id}/datapoints/precision")
    fun getDataPointsByPrecision(
        @Path("device_id") deviceId: String,
        @Query("name") name: String,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("precision") precision: String
    ): Call<DataPointsBean>

    @GET("api/devices/{device_id}/datapoints/history")
    fun getXssOilHistoryData(
        @Path("device_id") deviceId: String,
        @Query("name") name: String,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("precision") precision: String
    ): Call<DataPointsBean>

    /**
     * These three statistics calls share the start and end window and the RespStatisticsData
     * result, differing only in path.
     */
    @GET("api/devices/{device_id}/statistics")
    fun getStatisticsData(
        @Path("device_id") deviceId: String,
        @Query("start") start: Long,
        @Query("end") end: Long
    ): Call<RespStatisticsData>

    @GET("api/devices/{device_id}/statistics/accumulate")
    fun getAccumulateStatistics(
        @Path("device_id") deviceId: String,
        @Query("start") start: Long,
        @Query("end") end: Long
    ): Call<RespStatisticsData>

    @GET("api/devices/{device_id}/statistics/accumulate/days")
    fun getAccumulateDays(
        @Path("device_id") deviceId: String,
        @Query("start") start: Long,
        @Query("end") end: Long
    ): Call<RespStatisticsData>

    @GET("api/devices/{device_id}/statistics/rainfall")
    fun getRainfallStatistics(
        @Path("device_id") deviceId: String?,
        @Query("start") start: Long,
        @Query("end") end: Long
    ): Call<RespStatisticsData>

    /**
     * The day and month battery calls differ only in path; both return BatteryBean.
     */
    @GET("api/devices/{device_id}/battery/day")
    fun getDayBattery(
        @Path("device_id") deviceId: String,
        @Query("start") start: Long,
        @Query("end") end: Long
    ): Call<BatteryBean>

    @GET("api/devices/{device_id}/battery/month")
    fun getMonthBattery(
        @Path("device_id") deviceId: String,
        @Query("start") start: Long,
        @Query("end") end: Long
    ): Call<BatteryBean>

    /**
     * The window's first key here is begin, not start as in the data-point calls.
     */
    @GET("api/devices/{device_id}/trails")
    fun getTrails(
        @Path("device_id") deviceId: String,
        @Query("begin") begin: Long,
        @Query("end") end: Long
    ): Call<RespTrailsBean>

    /**
     * Takes only a begin time; setTrailAreas PUTs a map body to the same path.
     */
    @GET("api/devices/{device_id}/trails/area")
    fun getTrailArea(@Path("device_id") deviceId: String, @Query("begin") begin: Long): Call<AreaBean>

    @PUT("api/devices/{device_id}/trails/area")
    fun setTrailAreas(@Path("device_id") deviceId: String, @Body body: Map<String, Any>): Call<ResponseBody>

    // Alarms, settings and controllers
    @PUT("api/devices/{device_id}/sensor_alarm")
    fun updateSensorAlarm(
        @Path("device_id") deviceId: String,
        @Body body: Map<String, List<SensorWarnBean>>
    ): Call<ResponseBody>

    /**
     * A typed body, converted whole by the client's converter.
     */
    @POST("api/devices/{device_id}/controllers")
    fun setControllersState(
        @Path("device_id") deviceId: String,
        @Body body: ReqControllersStateBody
    ): Call<ResponseBody>

    @PUT("api/devices/{device_id}/controllers/timeout")
    fun setControllerTimeout(@Path("device_id") deviceId: String, @Body body: Map<String, Any>): Call<ResponseBody>

    // Extension modules
    @GET("api/devices/{device_id}/ext_sensors")
    fun getExternalData(@Path("device_id") deviceId: String): Call<ExternalData>

    @GET("api/devices/{device_id}/modules/scan")
    fun scanModules(@Path("device_id") deviceId: String): Call<ScanModulesBean>

    @GET("api/manufacturers")
    fun getManufacturers(@Query("offset") offset: Int, @Query("num") num: Int): Call<RespManufacturerBean>

    /**
     * manufacturerId goes into the path and pages with offset and num like getManufacturers.
     */
    @GET("api/manufacturers/{manufacturer_id}/modules")
    fun getManufacturerModules(
        @Path("manufacturer_id") manufacturerId: String,
        @Query("offset") offset: Int,
        @Query("num") num: Int
    ): Call<RespManufacturerModuleBean>

    @GET("api/old_devices")
    fun getOldDevices(@Query("account") account: String): Call<OldDeviceListBean>

    /**
     * Three ways to add an extension sensor, each a POST to its own path: manufacture and import
     * take typed bodies, custom a free map.
     */
    @POST("api/devices/{device_id}/ext_sensors/manufacture")
    fun addManufacture(@Path("device_id") deviceId: String, @Body body: ExtManufactureBody): Call<ResponseBody>

    @POST("api/devices/{device_id}/ext_sensors/custom")
    fun addCustom(@Path("device_id") deviceId: String, @Body body: Map<String, Any>): Call<ResponseBody>

    @POST("api/devices/{device_id}/ext_sensors/import")
    fun addImport(@Path("device_id") deviceId: String, @Body body: ExtImportBody): Call<ResponseBody>

    @PUT("api/devices/{device_id}/ext_sensors/index")
    fun updateIndex(@Path("device_id") deviceId: String, @Body body: Map<String, Any>): Call<ResponseBody>

    /**
     * key names the sensor inside the device's path, and the body is a map of strings;
     * updateExtModule does the same for modules.
     */
    @PUT("api/devices/{device_id}/ext_sensors/{key}")
    fun updateExtSensor(
        @Path("device_id") deviceId: String,
        @Path("key") key: String,
        @Body body: Map<String, String>
    ): Call<ResponseBody>

    @PUT("api/devices/{device_id}/ext_modules/{key}")
    fun updateExtModule(
        @Path("device_id") deviceId: String,
        @Path("key") key: String,
        @Body body: Map<String, String>
    ): Call<ResponseBody>

    /**
     * The same path as updateExtModule with DELETE and no body.
     */
    @DELETE("api/devices/{device_id}/ext_modules/{key}")
    fun deleteExtModule(@Path("device_id") deviceId: String, @Path("key") key: String): Call<ResponseBody>

    @PUT("api/devices/{device_id}/modules/{module_id}")
    fun updateModule(
        @Path("device_id") deviceId: String,
        @Path("module_id") moduleId: String,
        @Body body: Map<String, Any>
    ): Call<ResponseBody>

    // Storage, SIM data flow, vouchers and orders
    @GET("api/storage")
    fun getStorage(): Call<StorageBean>

    @GET("api/storage/devices")
    fun getDeviceStorageList(): Call<DeviceStorageListBean>

    @GET("api/storage/devices/{device_id}/used_time")
    fun getStorageUsedTime(@Path("device_id") deviceId: String): Call<DeviceStorageUsedTimeListBean>

    @HTTP(method = "DELETE", path = "api/storage/devices/{device_id}/data", hasBody = true)
    fun deleteDeviceData(@Path("device_id") deviceId: String, @Body body: DeviceDataDeleteBody): Call<ResponseBody>

    @GET("api/flow/devices")
    fun getDevicesFlowList(): Call<DevicesFlowListBean>

    /**
     * The SIM is named by its iccid in the path rather than by device id.
     */
    @GET("api/flow/{iccid}")
    fun getLastFlow(@Path("iccid") iccid: String): Call<RespFlowBean>

    /**
     * getGoods and getVoucherGoods take the same type and status filters against different paths.
     */
    @GET("api/goods")
    fun getGoods(@Query("type") type: String, @Query("status") status: Int): Call<RespGoodsBean>

    @GET("api/vouchers/goods")
    fun getVoucherGoods(@Query("type") type: String, @Query("status") status: Int): Call<RespGoodsBean>

    @GET("api/vouchers/balance")
    fun getVoucherBalance(@Query("account") account: String): Call<RespVoucherCountBean>

    @GET("api/vouchers/count")
    fun getVoucherCount(@Query("account") account: String): Call<RespVoucherCountBean>

    /**
     * getVoucherBalance and getVoucherCount send account as a query key, while this call puts it
     * in the path.
     */
    @GET("api/vouchers/{account}/count")
    fun voucherCount(@Path("account") account: String): Call<RespVoucherCountBean>

    /**
     * The WX order calls return RespWxPayBean, while the voucher orders return a raw body.
     */
    @POST("api/orders/wx")
    fun orderGoodsWx(@Body body: OrderGoodsWXBody): Call<RespWxPayBean>

    @POST("api/orders/voucher")
    fun placeOrderByVoucher(@Body body: OrderGoodsByVoucherBody): Call<ResponseBody>

    @POST("api/orders/vouchers/wx")
    fun orderVoucher(@Body body: ReqOrderVoucherBean): Call<RespWxPayBean>

    @POST("api/orders/flow/wx")
    fun orderFlowByWX(@Body body: ReqOrderFlowByWXBean): Call<RespWxPayBean>

    @POST("api/orders/flow/voucher")
    fun orderFlowByVoucher(@Body body: ReqOrderFlowByVoucherBean): Call<ResponseBody>

    /**
     * type is nullable; when null Retrofit leaves it out of the query, while the other four keys
     * are sent.
     */
    @GET("api/orders")
    fun orderList(
        @Query("offset") offset: Int,
        @Query("num") num: Int,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("type") type: String?
    ): Call<RespOrderList>

    // Accounts: profile, balance, sub-accounts and their device permissions
    @GET("api/account")
    fun getAccount(): Call<RespAccountBean>

    /**
     * getAccount and this call use different paths but parse into the same RespAccountBean.
     */
    @GET("api/account/info")
    fun getAccountInfo(): Call<RespAccountBean>

    @PUT("api/account")
    fun updateAccount(@Body body: Map<String, Any>): Call<ResponseBody>

    @PUT("api/account/platforms")
    fun authorizePlatforms(@Body body: ReqPlatformBean): Call<ResponseBody>

    @GET("api/account/property")
    fun getBalance(@Query("account") account: String): Call<PropertyBean>

    /**
     * The response is parsed straight into a map from key to list with no wrapper bean; the
     * converter builds it from the full generic return type.
     */
    @GET("api/account/rule_config")
    fun getRuleConfig(): Call<Map<String, List<DeviceRuleConfigBean>>>

    @GET("api/account/sub_accounts")
    fun getSubAccounts(): Call<ReqSubAccount>

    @GET("api/account/sub_accounts/verify")
    fun verifySubAccount(@Query("account") account: String): Call<VerifySubAccountBean>

    @POST("api/account/sub_accounts")
    fun addSubAccount(@Body body: Map<String, String>): Call<ResponseBody>

    @DELETE("api/account/sub_accounts/{account}")
    fun deleteSubAccount(@Path("account") account: String): Call<ResponseBody>

    @GET("api/account/sub_accounts/{account}/devices")
    fun getAuthorizedDevices(
        @Path("account") account: String,
        @Query("offset") offset: Int,
        @Query("num") num: Int
    ): Call<RespAuthorizedDevice>

    /**
     * The same parameters as getAuthorizedDevices, sent to the addable sub-path.
     */
    @GET("api/account/sub_accounts/{account}/devices/addable")
    fun listAddableDevices(
        @Path("account") account: String,
        @Query("offset") offset: Int,
        @Query("num") num: Int
    ): Call<RespAuthorizedDevice>

    /**
     * POST here and PUT in authorizeDevice use the same path and AuthorizedDeviceBody; only the
     * verb differs.
     */
    @POST("api/account/sub_accounts/{account}/devices")
    fun addAuthorizedDevices(@Path("account") account: String, @Body body: AuthorizedDeviceBody): Call<ResponseBody>

    @PUT("api/account/sub_accounts/{account}/devices")
    fun authorizeDevice(@Path("account") account: String, @Body body: AuthorizedDeviceBody): Call<ResponseBody>

    /**
     * Removes one device from one sub-account; both path values are percent-encoded.
     */
    @DELETE("api/account/sub_accounts/{account}/devices/{device_id}")
    fun deleteAuthDevice(@Path("account") account: String, @Path("device_id") deviceId: String): Call<ResponseBody>
}
