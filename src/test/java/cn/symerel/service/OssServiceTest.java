package cn.symerel.service;

import static org.junit.Assert.assertEquals;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OssService against the OSS stand-in that stubs/start runs on 127.0.0.1:18090.
 */
public class OssServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final OssService service = new OssService(new OSSClient("http://127.0.0.1:18090", "local-key", "local-secret"));

    @Test
    public void bucketPutAndGet() throws Exception {
        String bucket = "pricing-" + System.nanoTime();
        assertEquals(bucket, service.createBucket(bucket));
        // The expected value is the uppercase 32-digit hex MD5 of "Hello OSS". The %032X format
        // pads with leading zeros, which BigInteger drops when the digest begins with a zero byte.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("Hello OSS".getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, service.putObject(bucket, "greeting.txt"));
        File file = folder.newFile("greeting.txt");
        service.getObject(bucket, "greeting.txt", file);
        assertEquals("Hello OSS", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test(expected = OSSException.class)
    public void missingKeyThrows() {
        String bucket = "pricing-" + System.nanoTime();
        service.createBucket(bucket);
        service.getObject(bucket, "absent.txt", new File(folder.getRoot(), "absent.txt"));
    }

    @Test(expected = ClientException.class)
    public void unwritableFileThrows() {
        String bucket = "pricing-" + System.nanoTime();
        service.createBucket(bucket);
        service.putObject(bucket, "greeting.txt");
        // The absent-folder directory is never created, so writing the download fails on the
        // client side. The test expects the SDK to report this as ClientException, not
        // OSSException.
        service.getObject(bucket, "greeting.txt", new File(folder.getRoot(), "absent-folder/greeting.txt"));
    }
}
