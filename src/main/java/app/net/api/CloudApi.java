package app.net.api;

import com.ralranix.iot.dm.app.login.data.IotUser;
import com.ralranix.iot.dm.app.login.data.RespUser;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The cloud server's calls, one method each, as CloudApiClient creates them.
 */
public interface CloudApi {

    @POST("api/login/password")
    Call<RespUser> loginByPassword(@Body RequestBody permit);

    @POST("api/login/telephone")
    Call<RespUser> loginByTelephone(@Body RequestBody loginInfo);

    @POST("api/login/telephone/code")
    Call<ResponseBody> verifyTelephone(@Body RequestBody verifyCode);

    @FormUrlEncoded
    @POST("api/login/wechat")
    Call<RespUser> wechatLogin(@Field("code") String code, @Field("state") String state, @Field("account_token") String accountToken);

    @GET("api/user/session")
    Call<IotUser> getIotSession();

    @FormUrlEncoded
    @POST("api/push/token")
    Call<ResponseBody> registerPushToken(@Field("platform") String platform, @Field("language") int language, @Field("registration_id") String registrationId);

    @FormUrlEncoded
    @POST("api/push/token")
    Call<ResponseBody> postOperateNotify(@Field("platform") String platform, @Field("language") int language, @Field("registration_id") String registrationId);
}
