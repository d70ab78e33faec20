package cn.symerel.configure;

import java.util.Properties;

import org.apache.http.impl.client.HttpClientBuilder;

public class OssApiConf {
    private String ossApiUrl;
    private HttpClient httpClient;

    /**
     * The URL is null when the key is absent from the loaded properties. Each instance builds its
     * own HTTP client.
     */
    public OssApiConf(PropertiesConf propConf) {
        Properties properties = propConf.getProp();
        this.ossApiUrl = (String) properties.get("pricing.center.oss.api.url");
        this.httpClient = new HttpClient(HttpClientBuilder.create().build());
    }

    public String getOssApiUrl() {
        return ossApiUrl;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
