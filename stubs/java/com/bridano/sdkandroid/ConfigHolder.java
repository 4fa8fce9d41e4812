/*
 * Stand-in for the BridaNo SDK's configuration holder (com.bridano.sdkandroid): the "server" object
 * of the stand-in ad server's JSON file (see BridaNo); null until campaigns were loaded.
 */
package com.bridano.sdkandroid;

import org.json.JSONObject;

public class ConfigHolder {
    private static ConfigHolder instance;
    private final String productName;
    private final ServerConfig serverConfig;

    public static class ServerConfig {
        private final String logUrl, errorCode;

        ServerConfig(String logUrl, String errorCode) {
            this.logUrl = logUrl;
            this.errorCode = errorCode;
        }

        public String getLogUrl() {
            return logUrl;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    private ConfigHolder(JSONObject server) {
        productName = server.isNull("productName") ? null : server.optString("productName");
        serverConfig = new ServerConfig(server.isNull("logUrl") ? null : server.optString("logUrl"),
                server.isNull("errorCode") ? null : server.optString("errorCode"));
    }

    static void load(JSONObject server) {
        instance = server != null ? new ConfigHolder(server) : null;
    }

    public static ConfigHolder getInstance() {
        return instance;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public String getProductName() {
        return productName;
    }
}
