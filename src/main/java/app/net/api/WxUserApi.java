/*
 * Retrofit declaration for a GET to the relative path sns/userinfo, sending access_token and
 * openid as query parameters.
 */
package app.net.api;

import com.ralranix.iot.dm.app.login.data.RespWXUser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WxUserApi {
    @GET("sns/userinfo")
    Call<RespWXUser> getWxUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);
}
