/*
 * Reads the OSS API url and key-bytes entries from the loaded properties and pairs them with its
 * own HttpClient built over a default Apache client.
 */
package cn.symerel.configure;

import java.util.Properties;

import org.apache.http.impl.client.HttpClientBuilder;

public class OssApiConf {
    private String ossApiUrl;
    private String keyBytes;
    private HttpClient httpClient;

    public OssApiConf(PropertiesConf propConf) {
        Properties properties = propConf.getProp();
        // A missing key leaves the field null; nothing is validated.
        this.ossApiUrl = (String) properties.get("pricing.center.oss.api.url");
        this.keyBytes = (String) properties.get("pricing.center.oss.api.key-bytes");
        this.httpClient = new HttpClient(HttpClientBuilder.create().build());
    }

    public String getOssApiUrl() {
        return ossApiUrl;
    }

    public String getKeyBytes() {
        return keyBytes;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
