/*
 * Wraps an Apache CloseableHttpClient to call a remote HTTP API and turn each reply into a
 * BaseResponse. The public doGet, doPost and doDelete methods only build the request and URL, then
 * hand off to executeHttpRequest (no body) or executeHttpEntityRequest (with a body). Those
 * helpers add the User-Agent header, execute, convert status and UTF-8 body via convertToResult,
 * close the response and write one CoreConnectorLog entry with the elapsed time.
 * httpClientUploadFile and getResponseBody run their own request paths. The wrapped client is
 * shared by every call and only individual responses are closed here, never the client.
 */
package cn.symerel.configure;

import ch.qos.logback.classic.Level;

import cn.symerel.configure.bean.CoreConnectorLog;
import cn.symerel.response.BaseResponse;
import cn.symerel.response.ResponseCode;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpClient
 * <p>
 * 调用核心API接口的http-client. 返回结果将封装为 BaseResponse 对象
 */
public class HttpClient {
    private static final Logger log = LogManager.getLogger(HttpClient.class);
    private CloseableHttpClient httpClient;

    /**
     * Besides storing the client, this forces the logback loggers for org.apache.http and
     * cn.symerel.configure to INFO. These levels are process-wide, so each new instance sets them
     * again, and the casts assume logback is the SLF4J binding, otherwise they throw
     * ClassCastException.
     */
    public HttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
        //logback: org.apache.http
        ch.qos.logback.classic.Logger httpLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("org.apache.http");
        httpLogger.setLevel(Level.INFO);

        //logback: cn.symerel.configure
        ch.qos.logback.classic.Logger configureLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("cn.symerel.configure");
        configureLogger.setLevel(Level.INFO);
    }

    private static String STR_CODE = " | code ";
    private static String SEPARATOR = "/";
    private static String STR_BODY = " | body ";
    private static String ENCODING_EXCEPTION = "编码错误！";
    private static String PROTOCOL_EXCEPTION = "协议错误";
    private static String IO_EXCEPTION = "IO错误";
    private static String TIMEOUT = "超时异常！";

    private static final String ENCODING = "UTF-8";


    /**
     * Posts param as the body; executeHttpEntityRequest decides how a String, a File or any other
     * object is encoded.
     */
    public <T> BaseResponse doPost(final String url, final T param) {
        final HttpPost httpPost = new HttpPost(url);
        return executeHttpEntityRequest(url, httpPost, param);
    }

    /**
     * Sends the file as a multipart part named file plus one UTF-8 text part per entry of kv, with
     * fixed client_id and client_type headers. Any exception, including a null file or kv, is
     * caught and returned as a FAILURE response carrying the exception message. Otherwise the
     * result is success with the body text (empty if the reply has no entity), whatever the HTTP
     * status was.
     */
    public BaseResponse httpClientUploadFile(final String url, File file, Map<String, String> kv) {
        String result = "";
        String errorMsg = "";
        HttpPost httpPost = new HttpPost(url);
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        try {
            String fileName = file.getName();
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(Consts.UTF_8);
            builder.addBinaryBody(
                    "file",
                    file,
                    ContentType.create(ContentType.MULTIPART_FORM_DATA.getMimeType(), Consts.UTF_8),
                    fileName);
            kv.forEach((k, v) -> {
                builder.addTextBody(k, v, ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), Consts.UTF_8));
            });
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);
            httpPost.setHeader("client_id", "pricing");
            httpPost.setHeader("client_type", "web");
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                result = EntityUtils.toString(responseEntity, Charset.forName("UTF-8"));
            }
        } catch (Exception e) {
            errorMsg = e.getMessage();
            log.error(e.getMessage(), e);
            return BaseResponse.fail(ResponseCode.FAILURE.getCode(), errorMsg);
        } finally {
            // Runs on both the failure and the success return, so every upload is logged; the body
            // is logged as the word file rather than the file contents.
            log.info(new CoreConnectorLog(url, HttpPost.METHOD_NAME, httpPost.getAllHeaders(), keepShort("file"
            ), keepShort(result), errorMsg, stopWatch.getTime()));
        }
        return BaseResponse.success(result);
    }


    public BaseResponse doGet(final String url) {
        return this.doGet(url, null);
    }

    /**
     * Parameters are URL-encoded as UTF-8 form data, for example {q: "a b", n: "1"} gives
     * q=a+b&n=1, in the map's iteration order.
     */
    public BaseResponse doGet(String url,
                              final Map<String, String> map) {
        log.info("doGet_request | url {} | paramMap {}", url, JSON.toJSONString(map));
        // 获取参数列表
        List<NameValuePair> nvps = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        String str;
        try {
            str = EntityUtils.toString(new UrlEncodedFormEntity(nvps, ENCODING));
        } catch (IOException e) {
            log.error("encoding error , NameValuePair:{} , encode :{} ", nvps.toArray().toString(), ENCODING, e);
            // An encoding failure returns code 999 before any request is sent.
            return BaseResponse.fail("999", ENCODING_EXCEPTION);
        }

        // The ? is appended only when at least one parameter was encoded, so a null or empty map
        // leaves url untouched.
        if (StringUtils.isNotBlank(str)) {
            url = url + "?" + str;
        }

        final HttpGet httpGet = new HttpGet(url);
        return executeHttpRequest(url, httpGet);
    }


    public BaseResponse doDelete(String url) {
        final HttpDelete httpDelete = new HttpDelete(url);
        return executeHttpRequest(url, httpDelete);
    }

    /**
     * Uses HttpDeleteWithBody because the stock HttpDelete cannot carry an entity.
     */
    public <T> BaseResponse doDelete(String url, T param) {
        final HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(url);
        return executeHttpEntityRequest(url, httpDelete, param);
    }

    /**
     * DELETE request built on the entity-enclosing base so executeHttpEntityRequest can attach a
     * body to it.
     */
    class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        public static final String METHOD_NAME = "DELETE";

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }

        public HttpDeleteWithBody(final String uri) {
            super();
            // URI.create throws IllegalArgumentException for a malformed url, and that propagates
            // out of doDelete before any request is made.
            setURI(URI.create(uri));
        }

        public HttpDeleteWithBody(final URI uri) {
            super();
            setURI(uri);
        }

        public HttpDeleteWithBody() {
            super();
        }
    }


    /**
     * 利用 HttpClient 获取 Content
     *
     * @param url 访问及资源的 url 地址
     * @return 获取的 Content
     */
    public byte[] getResponseBody(String url) {
        byte[] data = null;
        CloseableHttpResponse response = null;
        HttpGet httpGet = new HttpGet(url);
        setHeader(httpGet);
        try {
            response = httpClient.execute(httpGet);
            // Any status other than 200 yields null, as does any caught I/O failure, so callers
            // must treat null as failure; the finally block still closes the response on this
            // early return.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            InputStream is = response.getEntity().getContent();
            data = IOUtils.toByteArray(is);

            IOUtils.closeQuietly(is);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            data = null;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            data = null;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            data = null;
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        } finally {
            IOUtils.closeQuietly(response);
        }
        return data;
    }


    /**
     * rs starts with code FAILURE, so a caught exception leaves a failure code with a short error
     * text as data; only a completed exchange replaces rs with the HTTP status and body from
     * convertToResult.
     */
    private <T> BaseResponse executeHttpEntityRequest(String url, HttpEntityEnclosingRequestBase request, T param) {
        String errorMsg = "";
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        CloseableHttpResponse response = null;
        BaseResponse rs = new BaseResponse();
        rs.setCode(ResponseCode.FAILURE.getCode());

        // setEntity
        String body = null;
        // A String goes out as UTF-8 text, a File as a FileEntity, and any other object is
        // serialised to JSON with a JSON content type; a null param sends no body. body stays null
        // for a File, so the log omits its contents.
        if (param != null) {
            if (param instanceof String) {
                body = (String) param;
                request.setEntity(new StringEntity(body, "UTF-8"));
            } else if (param instanceof File) {
                request.setEntity(new FileEntity((File) param));
            } else {
                body = JSON.toJSONString(param);
                request.setHeader("Content-type", "application/json;charset=UTF-8");
                request.setEntity(new StringEntity(body, "UTF-8"));
            }
        }

        try {
            log.info("call core interface request, url:{} , httpMethod :{} , body :{}  ",
                    url, request.getMethod(), param != null ? param.toString() : "");

            setHeader(request);
            response = httpClient.execute(request);
            // A non-2xx status is not an exception here: it comes back as that status code string,
            // for example 404, with the server's body as data.
            rs = convertToResult(response);

            log.info("call core interface response, code :{} , body :{}  ",
                    rs.getCode(), rs.getData());
        } catch (UnsupportedEncodingException e) {
            rs.setData(ENCODING_EXCEPTION);
            e.printStackTrace();
            errorMsg = e.getMessage();
        } catch (ClientProtocolException e) {
            rs.setData(PROTOCOL_EXCEPTION);
            e.printStackTrace();
            errorMsg = e.getMessage();
        } catch (ConnectTimeoutException e) {
            // Connect and socket timeouts both map to the same TIMEOUT text; both are caught
            // before IOException, their supertype, which Java requires for these catches to be
            // reachable.
            rs.setData(TIMEOUT);
            errorMsg = e.getMessage();
        } catch (SocketTimeoutException e) {
            rs.setData(TIMEOUT);
            errorMsg = e.getMessage();
        } catch (IOException e) {
            rs.setData(IO_EXCEPTION);
            log.error(e.getMessage(), e);
            errorMsg = e.getMessage();
        } finally {
            // Closes only the response so the shared client stays usable; the log entry is written
            // on every path with truncated request and response bodies.
            responseClientClose(httpClient, response);
            log.info(new CoreConnectorLog(url, request.getMethod(), request.getAllHeaders(), keepShort(body),
                    keepShort(rs.getData() == null ? null : rs.getData().toString()), errorMsg
                    , stopWatch.getTime()));
        }

        return rs;
    }


    /***
     * 若接口调用过程中出现编码错误、协议错误、IO错误、超时异常，返回 FAILURE 状态码及对应错误信息
     *
     * 调用 setHeader 方法设置 request header
     */
    private BaseResponse executeHttpRequest(String url, HttpRequestBase request) {
        CloseableHttpResponse response = null;
        String errorMsg = "";
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        BaseResponse rs = new BaseResponse();
        rs.setCode(ResponseCode.FAILURE.getCode());


        try {
            log.info("call core interface request, url :{} , httpMethod :{} ",
                    url, request.getMethod());

            setHeader(request);
            response = httpClient.execute(request);
            rs = convertToResult(response);

            log.info("call core interface response, code :{} , body :{}  ",
                    rs.getCode(), rs.getData());
        } catch (UnsupportedEncodingException e) {
            rs.setData(ENCODING_EXCEPTION);
            errorMsg = e.getMessage();
        } catch (ClientProtocolException e) {
            rs.setData(PROTOCOL_EXCEPTION);
            errorMsg = e.getMessage();
        } catch (ConnectTimeoutException e) {
            rs.setData(TIMEOUT);
            errorMsg = e.getMessage();
        } catch (SocketTimeoutException e) {
            rs.setData(TIMEOUT);
            errorMsg = e.getMessage();
        } catch (IOException e) {
            rs.setData(IO_EXCEPTION);
            log.error(e.getMessage(), e);
            errorMsg = e.getMessage();
        } finally {
            responseClientClose(httpClient, response);
            // No request body exists on this path, so the body field is logged as null.
            log.info(new CoreConnectorLog(url, request.getMethod(), request.getAllHeaders(), null,
                    keepShort(rs.getData() == null ? null : rs.getData().toString()), errorMsg,
                    stopWatch.getTime()).toString());
        }

        return rs;
    }

    /**
     * Every request through the execute helpers and getResponseBody gets this fixed User-Agent,
     * replacing any earlier value of that header.
     */
    private void setHeader(HttpRequestBase request) {
        request.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
    }

    /**
     * The code is the numeric HTTP status as a string, so 200 becomes "200"; data stays null when
     * there is no entity. consume then makes sure the entity stream is fully read so the
     * connection can be reused.
     */
    private BaseResponse convertToResult(CloseableHttpResponse response) throws ParseException, IOException {
        BaseResponse rs = new BaseResponse();
        rs.setCode(String.valueOf(response.getStatusLine().getStatusCode()));

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            rs.setData(EntityUtils.toString(entity, "UTF-8"));
        }
        EntityUtils.consume(entity);


        return rs;
    }

    private void responseClientClose(CloseableHttpClient client, CloseableHttpResponse response) {
        try {
            if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only strings longer than 2000 characters are shortened, and then to their first 200 plus
     * three dots; a 2500-character body is logged as 203 characters, while a 1500-character one is
     * logged whole. Null and empty strings pass through unchanged.
     */
    private String keepShort(String str) {
        log.debug("--> [CORE-API]keepShort :{} ", str);
        int length = 2000;
        if (!StringUtils.isEmpty(str) && str.length() > length) {
            str = str.substring(0, 200) + "...";
        }
        return str;
    }
}
