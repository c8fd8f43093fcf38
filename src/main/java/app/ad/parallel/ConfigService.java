package app.ad.parallel;

import b0.k0.l;
import b0.k0.u_2;

import com.dorverel.transfer.feature.ad.mediator.entity.PlacementListEntity;
import com.dorverel.transfer.library.base.entity.BaseRequestEntity;

import java.util.Map;

/**
 * Fetches the placement list from a path given on each call, together with a parameter map.
 */
public interface ConfigService {
  @b0.k0.d
  @l
  b0.d<BaseRequestEntity<PlacementListEntity>> fetchConfig(
      @u_2 String path, @b0.k0.c Map<String, String> map);
}
