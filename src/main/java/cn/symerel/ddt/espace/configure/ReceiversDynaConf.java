/*
 * Loads receivers from the database. The constructor lowers Spring JDBC logging to INFO, stores
 * the JdbcTemplate and runs init. init queries every notify email together with its receivers and
 * groups the receivers by email id into receiversMap.
 */
package cn.symerel.ddt.espace.configure;

import ch.qos.logback.classic.Level;

import cn.symerel.ddt.espace.configure.bean.Receiver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * @Description: 接收方配置
 **/
public class ReceiversDynaConf extends ReceiversConf {
    private static final Logger log = LogManager.getLogger(ReceiversDynaConf.class);

    private JdbcTemplate jdbcTemplate;

    /**
     * The outer LEFT JOIN keeps every notify_email row, so emails with no undeleted email_receiver
     * rows come back with null receiver columns.
     */
    private String SQL_RECEIVERS = "SELECT\n" +
            "\tne.email_id,\n" +
            "\ta.receiver_id,\n" +
            "\ta.ddt_user_id,\n" +
            "\ta.name,\n" +
            "\ta.ddt_dept_id,\n" +
            "\ta.ddt_email,\n" +
            "\ta.oyo_email \n" +
            "FROM\n" +
            "\tnotify_email ne\n" +
            "\tLEFT JOIN (\n" +
            "\tSELECT\n" +
            "\t\ter.email_id,\n" +
            "\t\ter.receiver_id,\n" +
            "\t\tpr.ddt_user_id,\n" +
            "\t\tpr.name,\n" +
            "\t\tpr.ddt_dept_id,\n" +
            "\t\tpr.ddt_email,\n" +
            "\t\tpr.oyo_email \n" +
            "\tFROM\n" +
            "\t\temail_receiver er\n" +
            "\t\tLEFT JOIN pricing_receiver pr ON er.receiver_id = pr.id \n" +
            "\tWHERE\n" +
            "\ter.deleted = 0 \n" +
            "\t) AS a ON ne.email_id = a.email_id;";

    public ReceiversDynaConf(JdbcTemplate jdbcTemplate) {
        // The cast works only when logback is the SLF4J binding. INFO hides the debug-level SQL
        // messages that JdbcTemplate would otherwise log.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("org.springframework.jdbc");
        root.setLevel(Level.INFO);
        this.jdbcTemplate = jdbcTemplate;
        init();
    }

    @Override
    public void init() {
        List<Map<String, Object>> mapList = jdbcTemplate.queryForList(SQL_RECEIVERS);
        // Rows become Receivers, and the isEmpty filter drops those with a null receiver_id. For
        // example, email 7 with two receivers and email 8 with none give a map holding only key 7
        // with two entries, so getReceiverList(8L) returns null.
        receiversMap = mapList.stream()
                .map(m -> Receiver.builder()
                        .id((Long) m.get("id"))
                        .receiver_id((Long) m.get("receiver_id"))
                        .ddt_user_id((String) m.get("ddt_user_id"))
                        .ddt_dept_id((String) m.get("ddt_dept_id"))
                        .email_id((Long) m.get("email_id"))
                        .name((String) m.get("name"))
                        .build())
                .filter(e -> !StringUtils.isEmpty(e.getReceiver_id()))
                .collect(Collectors.groupingBy(Receiver::getEmail_id));
    }
}
