package app.core.module.feature.install.impl.info;

import app.main.shared.feature.channel.loader.parser.AttributionData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel info of an APK's zip comment: a JSON object with "channel" and "sub_channel", or,
 * in the plain form, the channel name alone.
 */
public class ChannelInfo implements AttributionData {
  public final String info;
  public String channel = "";
  public String subChannel = "";

  public ChannelInfo(String info) {
    this.info = info;
    if (info == null) {
      return;
    }
    if (info.startsWith("{")) {
      try {
        JSONObject json = new JSONObject(info);
        channel = json.optString("channel");
        subChannel = json.optString("sub_channel");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      channel = info.trim();
    }
  }

  @Override
  public String getChannel() {
    return channel;
  }

  @Override
  public String getSubChannel() {
    return subChannel;
  }

  @Override
  public String getReferrer() {
    return info;
  }
}
