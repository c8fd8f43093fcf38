package app.main.shared.feature.channel.loader.parser;

import java.util.Map;

/**
 * Attribution read from one parameter string; subclasses say how it splits into a map.
 */
public abstract class BaseParamParser implements AttributionData {
  public final String paramJson;

  public BaseParamParser(String param) {
    this.paramJson = param;
  }

  public abstract Map<String, String> getParamMap();

  /** The attribution source's code. */
  public abstract int getRequestCode();

  public String getParam(String key) {
    Map<String, String> map = getParamMap();
    return map == null ? null : map.get(key);
  }

  @Override
  public String getReferrer() {
    return paramJson;
  }
}
