package cn.symerel.ddt.espace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.symerel.StubLogs;
import cn.symerel.configure.PropertiesConf;
import cn.symerel.ddt.espace.enums.ConfEnum;
import cn.symerel.ddt.espace.factory.BeanFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.impl.client.HttpClientBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

/**
 * The Static-mode jobs of CspaceApp against the stand-ins that stubs/start runs.
 */
public class CspaceAppTest {

    private static final String ROBOT = "robot-local-1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File pricingFile(String prefix) throws Exception {
        File file = folder.newFile(prefix + System.nanoTime() + ".csv");
        Files.write(file.toPath(), ("hotel,price\n" + file.getName() + ",199\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void mainPostsLinkToRobot() throws Exception {
        String title = "title-" + System.nanoTime();
        CspaceApp.main(new String[]{ROBOT, "http://127.0.0.1/report.csv", title, "daily report", "local"});
        assertTrue(StubLogs.dingTalk().contains("robot " + ROBOT + " | link | " + title + " | http://127.0.0.1/report.csv daily report"));
    }

    @Test
    public void mainWithoutTitleSendsNothing() throws Exception {
        String url = "http://127.0.0.1/untitled-" + System.nanoTime();
        CspaceApp.main(new String[]{ROBOT, url, "local"});
        assertFalse(StubLogs.dingTalk().contains(url));
    }

    @Test
    public void chatSendDeliversFileToConfiguredChat() throws Exception {
        File file = pricingFile("final-result-");
        CspaceApp.chatSend(2012, file.getPath(), "local");
        String log = StubLogs.dingTalk();
        assertTrue(log.contains("chat chat-final-result | file | " + file.getName() + " | " + file.length() + " bytes"));
        assertFalse(log.contains("chat chat-hotel-price | file | " + file.getName()));
    }

    @Test
    public void robotSendUploadsFileAndLinksIt() throws Exception {
        File file = pricingFile("pricing-");
        CspaceApp.robotSend(ROBOT, "pricing-job", "42", "2026-12-17", file.getPath(), "prices", "local");
        assertTrue(StubLogs.pricingFiles().contains("uploaded | /pricing/file | " + file.getName() + " | " + file.length() + " bytes"));
        Matcher link = Pattern.compile("robot " + ROBOT + " \\| link \\| " + Pattern.quote(file.getName()) + " \\| (\\S+) prices")
                .matcher(StubLogs.dingTalk());
        assertTrue(link.find());
        byte[] served = new cn.symerel.configure.HttpClient(HttpClientBuilder.create().build()).getResponseBody(link.group(1));
        assertNotNull(served);
        assertArrayEquals(Files.readAllBytes(file.toPath()), served);
    }

    @Test
    public void robotSendTextAtsUsers() throws Exception {
        String content = "prices ready " + System.nanoTime();
        BeanFactory.build("local", ConfEnum.Static).getDingTalkService().robotSendText(ROBOT, content, "u1,u2");
        assertTrue(StubLogs.dingTalk().contains("robot " + ROBOT + " | text | " + content + " | at [\"u1\",\"u2\"]"));
    }

    @Test
    public void failedUploadSendsNothingAndLogsNoToken() throws Exception {
        ListAppender<ILoggingEvent> events = new ListAppender<>();
        events.start();
        Logger logger = (Logger) LoggerFactory.getLogger("cn.symerel");
        logger.addAppender(events);
        String name = "missing-" + System.nanoTime() + ".csv";
        try {
            CspaceApp.robotSend(ROBOT, "pricing-job", "42", "2026-12-17", new File(folder.getRoot(), name).getPath(), "prices", "local");
        } finally {
            logger.detachAppender(events);
        }
        assertFalse(StubLogs.dingTalk().contains(name));
        assertFalse(events.list.isEmpty());
        assertTrue(events.list.stream().noneMatch(e -> e.getFormattedMessage().contains(ROBOT)));
    }

    @Test(expected = UncheckedIOException.class)
    public void missingEnvPropertiesStopTheStart() {
        new PropertiesConf("dev");
    }
}
