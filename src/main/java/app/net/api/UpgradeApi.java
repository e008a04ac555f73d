/*
 * Declares a single GET to app/getversion whose response is parsed into RespUpgrade.
 */
package app.net.api;

import com.ralranix.iot.dm.app.login.data.RespUpgrade;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UpgradeApi {
    @GET("app/getversion")
    Call<RespUpgrade> getUpgradeVersion();
}
