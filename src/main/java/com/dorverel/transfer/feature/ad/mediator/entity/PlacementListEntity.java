/*
 * Gson-mapped root of the placement config: a version string and the list of AdPlacement entries
 * read from the "placements" key.
 */
package com.dorverel.transfer.feature.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacementListEntity {
    @SerializedName("versioncode")
    public String versioncode; // 版本号
    @SerializedName("placements")
    public List<AdPlacement> adPlacements; // 广告位列表

    public List<AdPlacement> getAdPlacements() {
        return adPlacements;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setAdPlacements(List<AdPlacement> adPlacements) {
        this.adPlacements = adPlacements;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }
}
