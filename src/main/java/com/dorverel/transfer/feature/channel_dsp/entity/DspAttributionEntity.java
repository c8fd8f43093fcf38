package com.dorverel.transfer.feature.channel_dsp.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The channel an ad network (DSP) attributes this install to.
 */
public class DspAttributionEntity {
  @SerializedName("cha")
  public String cha;
  @SerializedName("sub")
  public String sub;

  /** A flat JSON object of strings, as DspAttributionParser reads it. */
  @Override
  public String toString() {
    return new Gson().toJson(this);
  }
}
