/*
 * Wraps an injected OSS client to create a bucket, upload a fixed short text under a given object
 * name, and copy an object's content into a local file. Each method calls the shared client
 * directly; the first two return null when the client returns null.
 */
package cn.symerel.service;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.utils.IOUtils;
import com.aliyun.oss.model.Bucket;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OssService {

    private static final Logger log = LogManager.getLogger(OssService.class);
    private OSSClient ossClient;

    public OssService(OSSClient ossClient) {
        this.ossClient = ossClient;
    }

    public String createBucket(String bucketName) {
        Bucket bucket = ossClient.createBucket(bucketName);
        if (bucket == null)
            return null;

        return bucket.getName();
    }

    public String putObject(String bucketName, String objectName) {

        String content = "Hello OSS";
        // getBytes() encodes the fixed text with the platform default charset.
        PutObjectResult putObjectResult = ossClient.putObject(bucketName, objectName, new ByteArrayInputStream(content.getBytes()));
        if (putObjectResult == null)
            return null;

        return putObjectResult.getETag();
    }

    public void getObject(String bucketName, String objectName, File file) {

        OSSObject ossObject = ossClient.getObject(bucketName,objectName);
        InputStream ins = null;
        // Opening the stream creates or truncates the file before any content is read. Failures
        // are logged and thrown, so a file left empty or partial is never taken for a download.
        try(OutputStream os = new FileOutputStream(file)) {
            ins = ossObject.getObjectContent();
            int bytesRead = 0;
            byte[] byteBuffer = new byte[8192];
            // read returns -1 only at end of stream, and writing just bytesRead bytes keeps a
            // short last chunk, so 10000 bytes arrive as 8192 then 1808.
            while ((bytesRead = ins.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                os.write(byteBuffer, 0, bytesRead);
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ClientException(e);
        }
        finally {
            // Runs even when the copy fails; ins is still null if getObjectContent was never
            // reached.
            IOUtils.safeClose(ins);
        }
    }
}
