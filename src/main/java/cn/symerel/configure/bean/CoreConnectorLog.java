package cn.symerel.configure.bean;

import java.util.Arrays;

import org.apache.http.Header;

/**
 * One call of HttpClient, logged as a single line.
 */
public class CoreConnectorLog {
    private String url;
    private String method;
    private Header[] headers;
    private String requestBody;
    private String responseBody;
    private String errorMsg;
    private long costMillis;

    public CoreConnectorLog(String url, String method, Header[] headers, String requestBody,
                            String responseBody, String errorMsg, long costMillis) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.requestBody = requestBody;
        this.responseBody = responseBody;
        this.errorMsg = errorMsg;
        this.costMillis = costMillis;
    }

    @Override
    public String toString() {
        return "CoreConnectorLog | url " + url + " | method " + method + " | headers " + Arrays.toString(headers)
                + " | request " + requestBody + " | response " + responseBody + " | error " + errorMsg
                + " | cost " + costMillis + "ms";
    }
}
