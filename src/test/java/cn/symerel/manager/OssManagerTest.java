package cn.symerel.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import cn.symerel.StubLogs;
import cn.symerel.configure.HttpClient;
import cn.symerel.configure.OssApiConf;
import cn.symerel.configure.PropertiesConf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * putObj against the pricing-center file API stand-in.
 */
public class OssManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void putObjStoresFileUnderGivenOrOwnName() throws Exception {
        OssApiConf conf = new OssApiConf(new PropertiesConf("local"));
        OssManager manager = new OssManager(conf);
        File file = folder.newFile("rates-" + System.nanoTime() + ".csv");
        Files.write(file.toPath(), "room,rate\nking,300\n".getBytes(StandardCharsets.UTF_8));

        String named = manager.putObj("hotel", file, "named-" + file.getName());
        assertTrue(named.endsWith("/named-" + file.getName()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), conf.getHttpClient().getResponseBody(named));

        String own = manager.putObj("hotel", file, "");
        assertTrue(own.endsWith("/" + file.getName()));
        assertTrue(StubLogs.pricingFiles().contains("uploaded | /pricing/file/hotel | " + file.getName() + " | " + file.length() + " bytes | " + own));
    }
}
