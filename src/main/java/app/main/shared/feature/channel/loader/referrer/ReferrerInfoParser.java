/*
 * Reads an install referrer as a URL query string. Channel and sub-channel are looked up by key in
 * that map, and requestCode is returned as it was given.
 */
package app.main.shared.feature.channel.loader.referrer;

import android.net.Uri;

import app.main.shared.feature.channel.loader.parser.BaseParamParser;

import java.util.HashMap;
import java.util.Map;

/**
 * An install referrer such as "utm_source=partner&amp;utm_medium=banner": the channel is its
 * utm_source, the sub-channel its utm_medium.
 */
public class ReferrerInfoParser extends BaseParamParser {
  public final int requestCode;

  public ReferrerInfoParser(int requestCode, String param) {
    super(param);
    this.requestCode = requestCode;
  }

  @Override
  public Map<String, String> getParamMap() {
    // The map is rebuilt on every call, so each getChannel or getSubChannel parses the string
    // again.
    Map<String, String> map = new HashMap<>();
    if (paramJson != null) {
      // The "?" prefix makes Uri read the whole string as a query: "utm_source=a&utm_medium=b%20c"
      // gives utm_source=a and utm_medium="b c". A repeated name keeps its first value.
      Uri uri = Uri.parse("?" + paramJson);
      for (String name : uri.getQueryParameterNames()) {
        map.put(name, uri.getQueryParameter(name));
      }
    }
    return map;
  }

  @Override
  public String getChannel() {
    return getParam("utm_source");
  }

  @Override
  public String getSubChannel() {
    return getParam("utm_medium");
  }

  @Override
  public int getRequestCode() {
    return requestCode;
  }
}
