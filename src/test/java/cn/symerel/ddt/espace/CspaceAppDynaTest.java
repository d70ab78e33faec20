package cn.symerel.ddt.espace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.symerel.StubLogs;
import cn.symerel.configure.PropertiesConf;
import cn.symerel.ddt.espace.configure.DataSourceConf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * cSpaceAddToSingleChat in Dyna mode: receivers from MariaDB, files into the DingTalk stand-in's
 * single chats. Runs in a JVM of its own, since BeanFactory keeps the first mode it is built in.
 */
public class CspaceAppDynaTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void receivers() {
        DataSource dataSource = new DataSourceConf(new PropertiesConf("local")).getDataSource();
        new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(dataSource);
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("DELETE FROM email_receiver WHERE email_id IN (?, ?)", 2017L, 2018L);
        jdbc.update("DELETE FROM notify_email WHERE email_id IN (?, ?)", 2017L, 2018L);
        jdbc.update("DELETE FROM pricing_receiver WHERE id IN (?, ?, ?)", 9001L, 9002L, 9003L);
        String receiver = "INSERT INTO pricing_receiver (id, name, ddt_user_id) VALUES (?, ?, ?)";
        jdbc.update(receiver, 9001L, "张三", "zhangsan");
        jdbc.update(receiver, 9002L, "User One", "u1");
        jdbc.update(receiver, 9003L, "李四", "lisi");
        jdbc.update("INSERT INTO notify_email (email_id) VALUES (?), (?)", 2017L, 2018L);
        String link = "INSERT INTO email_receiver (email_id, receiver_id, deleted) VALUES (?, ?, ?)";
        jdbc.update(link, 2017L, 9001L, 0);
        jdbc.update(link, 2017L, 9002L, 0);
        jdbc.update(link, 2017L, 9003L, 1);
    }

    private File pmsFile() throws Exception {
        File file = folder.newFile("pms-" + System.nanoTime() + ".csv");
        Files.write(file.toPath(), "hotel,price\nh1,99\n".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void filesGoToTheEmailsLiveReceivers() throws Exception {
        File file = pmsFile();
        CspaceApp.cSpaceAddToSingleChat(2017, file.getPath(), "local");
        String log = StubLogs.dingTalk();
        assertTrue(log.contains("user zhangsan | file | " + file.getName() + " | " + file.length() + " bytes"));
        assertTrue(log.contains("user u1 | file | " + file.getName()));
        assertFalse(log.contains("user lisi | file | " + file.getName()));

        File unsent = pmsFile();
        CspaceApp.cSpaceAddToSingleChat(2018, unsent.getPath(), "local");
        assertFalse(StubLogs.dingTalk().contains(unsent.getName()));
    }
}
