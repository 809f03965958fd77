/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: an update the
 * service offers.
 */
package com.umeng.update;

/**
 * The offered version name and the file its download ends with.
 */
public class UpdateResponse {
    public String version;
    public String path;

    public UpdateResponse(String version, String path) {
        this.version = version;
        this.path = path;
    }
}
