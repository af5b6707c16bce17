package com.sellevia.agedcareathome.bean;

/**
 * oldVersion is the current version on the server ("x.y.z"); desc holds lines separated by "|".
 */
public class VersionsBean {

    private String oldVersion;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }
}
