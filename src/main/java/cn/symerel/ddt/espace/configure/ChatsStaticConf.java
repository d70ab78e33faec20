/*
 * Loads chats from the receivers.chats property and groups them by code into chatsMap.
 */
package cn.symerel.ddt.espace.configure;

import cn.symerel.configure.PropertiesConf;
import cn.symerel.ddt.espace.configure.bean.ChatBean;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;

/**
 * @Description: 接收方配置
 **/
public class ChatsStaticConf extends ChatsConf {
    private static final Logger log = LogManager.getLogger(ChatsStaticConf.class);

    /**
     * The constructor assigns this field from PropertiesConf and init reads it, so a missing
     * property leaves it null and init throws NullPointerException.
     */
    @Value("${receivers.chats}")
    private String receiversChats;

    private List<ChatBean> receiversChatList;

    public ChatsStaticConf(PropertiesConf propConf){
        Properties properties = propConf.getProp();
        receiversChats = (String) properties.get("receivers.chats");
        init();
    }

    @Override
    public void init() {
        chatsMap = new HashMap<>(40);
        // Re-decoding the ISO-8859-1 bytes as UTF-8 turns UTF-8 text that was read as Latin-1
        // characters back into the intended non-ASCII characters.
        receiversChatList = stringToChatCollect(new String(receiversChats.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("utf-8")));
        // groupingBy keeps every bean, so two entries sharing a code end up in one list under that
        // code.
        chatsMap = receiversChatList.stream().collect(Collectors.groupingBy(ChatBean::getCode));
    }
}
