/*
 * Gson-mapped ad request naming a platform, its unit id, a request count, a priority and a
 * free-form ext string. The natural ordering puts higher priority first, so sorting a placement's
 * list yields the order in which to try them.
 */
package com.dorverel.transfer.feature.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

/**
 * desc:广告请求
 */
public class AdRequest implements Comparable<AdRequest> {
    @SerializedName("platform")
    public String platform; //广告平台ID
    @SerializedName("unitid")
    public String unitid; //广告平台ID对应的广告单元ID
    @SerializedName("count")
    public int count; //请求次数
    @SerializedName("priority")
    public int priority; //优先级
    @SerializedName("ext")
    public String ext; //扩展字段

    public int getCount() {
        return count;
    }

    public String getExt() {
        return ext;
    }

    public String getPlatform() {
        return platform;
    }

    public int getPriority() {
        return priority;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    /**
     * The result is the other request's priority minus this one. For priorities 5 and 2, comparing
     * the 5 against the 2 gives 2 - 5 = -3, so the 5 sorts first. Equal priorities give 0, and a
     * stable sort keeps their input order.
     */
    @Override
    public int compareTo(AdRequest adRequest) {
        return adRequest.priority - this.priority;
    }
}
