/*
 * Base class for chat configurations: subclasses fill chatsMap in init, and getChatList looks
 * chats up by code.
 */
package cn.symerel.ddt.espace.configure;

import cn.symerel.ddt.espace.configure.bean.ChatBean;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description: 群聊配置
 **/
public abstract class ChatsConf {
    private static final Logger log = LogManager.getLogger(ChatsConf.class);

    protected Map<String, List<ChatBean>> chatsMap;

    protected abstract void init();

    public List<ChatBean> getChatList(String code) {
        // Returns null for an unknown code, and throws NullPointerException if no subclass has
        // filled chatsMap yet.
        return chatsMap.get(code);
    }

    /**
     * Parses entries of the form code:name:id separated by semicolons, trimming each field. For
     * example, "a: X :1;b:Y:2" yields two beans with codes a and b, and an entry with fewer than
     * three fields throws ArrayIndexOutOfBoundsException.
     */
    protected List<ChatBean> stringToChatCollect(String chats) {
        return Stream.of(chats.split(";")).map(e -> {
            String[] parts = e.split(":");
            return ChatBean.builder()
                    .code(parts[0].trim())
                    .name(parts[1].trim())
                    .id(parts[2].trim())
                    .build();
        }).collect(Collectors.toList());
    }


    public Map<String, List<ChatBean>> getChatsMap() {
        return chatsMap;
    }

    public void setChatsMap(Map<String, List<ChatBean>> chatsMap) {
        this.chatsMap = chatsMap;
    }
}
