/*
 * Gson-mapped record of a device's did, its generation time, experiment slot and install time. The
 * no-arg constructor lets Gson build it from JSON, and `copy` overwrites every field from another
 * instance.
 */
package com.dorverel.transfer.feature.activation.publish.entity;

import com.google.gson.annotations.SerializedName;

// did 信息
public class DidEntity {
    // 设备ID
    @SerializedName("did")
    public String did;
    // did 生成时间
    @SerializedName("gen_time")
    public long genTime;
    // ab 实验组号
    @SerializedName("abslot")
    public String abslot = "";
    // app安装时间
    @SerializedName("install_time")
    public long installTime;

    /**
     * Gson uses this constructor when present, so `abslot` starts as "" and keeps that value when
     * the JSON omits "abslot".
     */
    public DidEntity() {
    }

    public DidEntity(String did, long genTime, String abslot, long installTime) {
        this.did = did;
        this.genTime = genTime;
        this.abslot = abslot;
        this.installTime = installTime;
    }

    /**
     * The copy is field by field and `entity` must be non-null; the `did` and `abslot` strings are
     * shared, not duplicated.
     */
    public void copy(DidEntity entity) {
        this.did = entity.did;
        this.genTime = entity.genTime;
        this.abslot = entity.abslot;
        this.installTime = entity.installTime;
    }

    public String getAbslot() {
        return abslot;
    }

    public String getDid() {
        return did;
    }

    public long getGenTime() {
        return genTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setAbslot(String abslot) {
        this.abslot = abslot;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setGenTime(long genTime) {
        this.genTime = genTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }
}
