/*
 * Gson-mapped ad placement: an id, a format, how many requests run in parallel, a wait time and
 * the list of candidate AdRequests. The clone gives callers a copy whose request list they can
 * reorder or shrink without touching this one.
 */
package com.dorverel.transfer.feature.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 广告位
 */
public class AdPlacement {
    @SerializedName("id")
    public String id; //广告位ID
    @SerializedName("format")
    public String format; //广告位格式
    @SerializedName("parallel_count")
    public int parallelCount; //并行请求个数
    /**
     * The default applies when the JSON lacks "wait_time", because Gson builds this class through
     * its implicit no-arg constructor and the initializer runs.
     */
    @SerializedName("wait_time")
    public long waitTime = 2000; //等待时间
    @SerializedName("ad_requests")
    public List<AdRequest> adRequests; //广告请求列表

    public List<AdRequest> getAdRequests() {
        return adRequests;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setAdRequests(List<AdRequest> adRequests) {
        this.adRequests = adRequests;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParallelCount(int parallelCount) {
        this.parallelCount = parallelCount;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * The copy is shallow: the new list holds the same AdRequest objects, so changing a request's
     * fields shows in both placements. A null or empty list becomes a fresh empty ArrayList, so
     * the clone's `adRequests` is never null.
     */
    @Override
    public AdPlacement clone() {
        AdPlacement adPlacement = new AdPlacement();
        adPlacement.id = id;
        adPlacement.format = format;
        adPlacement.parallelCount = parallelCount;
        adPlacement.waitTime = waitTime;

        if (adRequests != null && !adRequests.isEmpty()) {
            adPlacement.adRequests = new ArrayList<>(adRequests);
        } else {
            adPlacement.adRequests = new ArrayList<>();
        }
        return adPlacement;
    }
}
