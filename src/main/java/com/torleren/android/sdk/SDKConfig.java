/*
 * Plain holder of string settings for one SDK, each defaulting to empty.
 */
package com.torleren.android.sdk;

class SDKConfig {
    public String SDKType = "";
    public String SDKName = "";
    public String ChannelID = "";
    public String AppCmpType = "";
    public String ExtData = "";
}
