/*
 * Uploads files to an object storage HTTP API and returns the data string of the stored object,
 * which robotSendFile uses as a file URL. Each upload sends form fields through the shared
 * HttpClient, including a token that is an APR1 MD5 crypt of a name with the configured salt. The
 * response is unwrapped twice. First, the client's BaseResponse must carry the success code. Then
 * its data string is parsed again as a JSON BaseResponse, and that inner data is returned.
 */
package cn.symerel.manager;

import cn.symerel.configure.HttpClient;
import cn.symerel.configure.OssApiConf;
import cn.symerel.response.BaseResponse;
import cn.symerel.response.ResponseCode;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.Md5Crypt;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OssManager {
    private static final Logger log = LogManager.getLogger(OssManager.class);
    private final HttpClient httpClient;
    private final String ossApiUrl;
    // salt for the upload token hash
    private final String keyBytes;

    public OssManager(OssApiConf ossApiConf) {
        this.httpClient = ossApiConf.getHttpClient();
        this.ossApiUrl = ossApiConf.getOssApiUrl();
        this.keyBytes = ossApiConf.getKeyBytes();
    }

    /**
     * Posts to ossApiUrl plus "/" plus bizName, so a bizName of "reports" posts to base/reports.
     * The token is derived from bizName, and fileName is sent only when it is not blank.
     */
    public String putObj(String bizName, File file, String fileName) {
        String url = ossApiUrl + "/" + bizName;
        Map<String, String> kv = new HashMap<>(20);
        kv.put("token", Md5Crypt.apr1Crypt(bizName, keyBytes));
        if (StringUtils.isNotBlank(fileName)) {
            kv.put("fileName", fileName);
        }
        BaseResponse<String> baseResponse = httpClient.httpClientUploadFile(url, file, kv);
        if (ResponseCode.SUCCESS.getCode().equals(baseResponse.getCode())) {
            BaseResponse<String> response = JSON.parseObject(baseResponse.getData(), BaseResponse.class);
            return (response == null) ? null : response.getData();
        }
        return null;
    }

    /**
     * Posts to the base URL itself and derives the token from jobName. Optional fields are added
     * only when present, and fileName falls back to the file's own name.
     */
    public String putPricingObj(String jobName, String bizModelId, String pricingDate, File file, String fileName) {

        String url = ossApiUrl;
        Map<String, String> kv = new HashMap<>(20);
        kv.put("token", Md5Crypt.apr1Crypt(jobName, keyBytes));
        if (bizModelId != null) {
            kv.put("businessModelId", bizModelId);
        }
        if (jobName != null) {
            kv.put("jobName", jobName);
        }
        if (StringUtils.isNotBlank(pricingDate)) {
            kv.put("pricingDate", pricingDate);
        }

        if (StringUtils.isNotBlank(fileName)) {
            kv.put("fileName", fileName);
        } else {
            kv.put("fileName", (file != null)? file.getName(): null);
        }
        BaseResponse<String> baseResponse = httpClient.httpClientUploadFile(url, file, kv);
        // Returns null when the HTTP call does not report success or when the body parses to null.
        if (ResponseCode.SUCCESS.getCode().equals(baseResponse.getCode())) {
            BaseResponse<String> response = JSON.parseObject(baseResponse.getData(), BaseResponse.class);
            return (response == null) ? null : response.getData();
        }
        return null;
    }
}
