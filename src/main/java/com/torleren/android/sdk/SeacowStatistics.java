/*
 * Plain holder of Appid, Secret and Host strings, each defaulting to empty.
 */
package com.torleren.android.sdk;

class SeacowStatistics {
    public String Appid = "";
    public String Secret = "";
    public String Host = "";
}
