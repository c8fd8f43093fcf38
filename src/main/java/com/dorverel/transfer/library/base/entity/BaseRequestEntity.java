package com.dorverel.transfer.library.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server reply: status 1 means success, data holds the result.
 */
public class BaseRequestEntity<T> {
  @SerializedName("status")
  public int status;
  @SerializedName("msg")
  public String msg;
  @SerializedName("data")
  public T data;

  public int getStatus() {
    return status;
  }

  public T getData() {
    return data;
  }
}
