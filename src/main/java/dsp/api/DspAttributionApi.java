/*
 * Retrofit description of the Dsp attribution call: a form-encoded POST to
 * "api/dev/device/attribute", whose fields are the map entries. The reply is wrapped in
 * BaseRequestEntity<DspAttributionEntity>.
 */
package dsp.api;

import com.dorverel.transfer.feature.channel_dsp.entity.DspAttributionEntity;
import com.dorverel.transfer.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DspAttributionApi {

    @FormUrlEncoded
    @POST("api/dev/device/attribute")
    Call<BaseRequestEntity<DspAttributionEntity>> queryAttribution(@FieldMap Map<String, String> map);

}
