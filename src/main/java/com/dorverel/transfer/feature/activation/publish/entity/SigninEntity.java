/*
 * Extends the did record with the "country" and "reinstall" JSON fields, and adds a copy that
 * carries all six fields.
 */
package com.dorverel.transfer.feature.activation.publish.entity;

import com.google.gson.annotations.SerializedName;

public class SigninEntity extends DidEntity {
    @SerializedName("country")
    public String ipcountry;

    @SerializedName("reinstall")
    public int reinstall;

    public SigninEntity(String did, long genTime, String abslot, long installTime){
        super(did, genTime, abslot, installTime);
    }

    /**
     * This overloads rather than overrides the base copy, so a call through a DidEntity-typed
     * argument copies only the four base fields.
     */
    public void copy(SigninEntity entity){
        super.copy(entity);
        this.ipcountry = entity.ipcountry;
        this.reinstall = entity.reinstall;
    }

    public String getIpcountry() {
        return ipcountry;
    }

    public int getReinstall() {
        return reinstall;
    }

    public void setIpcountry(String ipcountry) {
        this.ipcountry = ipcountry;
    }

    public void setReinstall(int reinstall) {
        this.reinstall = reinstall;
    }
}
