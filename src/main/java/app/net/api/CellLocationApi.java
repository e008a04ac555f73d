/*
 * Retrofit declaration for one GET to the absolute path /fmadmin/v4/cell, sending mcc, mnc, lac
 * and ci as query parameters.
 */
package app.net.api;

import com.ralranix.iot.dm.app.data.net.request.RespStationLocation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CellLocationApi {
    @GET("/fmadmin/v4/cell")
    Call<RespStationLocation> getCellLocation(@Query("mcc") String mcc, @Query("mnc") String mnc, @Query("lac") String lac, @Query("ci") String ci);
}
