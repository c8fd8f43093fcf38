/*
 * Retrofit interface for the config fetch: a form-encoded POST to a full URL given on each call,
 * with the map sent as form fields.
 */
package app.ad.parallel;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import com.dorverel.transfer.feature.ad.mediator.entity.PlacementListEntity;
import com.dorverel.transfer.library.base.entity.BaseRequestEntity;

import java.util.Map;

public interface ConfigService {
  @FormUrlEncoded
  @POST
  Call<BaseRequestEntity<PlacementListEntity>> fetchConfig(
      @Url String path, @FieldMap Map<String, String> map);
}
