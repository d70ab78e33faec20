/*
 * Base class for receiver configurations: subclasses fill receiversMap in init, keyed by a Long
 * code, and use the two string parsers to turn semicolon-separated entries into Receiver lists.
 */
package cn.symerel.ddt.espace.configure;

import cn.symerel.ddt.espace.configure.bean.ChatBean;
import cn.symerel.ddt.espace.configure.bean.Receiver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description: 接收方配置
 **/
public abstract class ReceiversConf {
    private static final Logger log = LogManager.getLogger(ReceiversConf.class);

    protected Map<Long, List<Receiver>> receiversMap;
    protected Map<Long, List<ChatBean>> chatsMap;

    protected abstract void init();

    public List<Receiver> getReceiverList(Long code) {
        // Returns null when the code has no list. The key must be a Long, because an Integer of
        // the same value never matches.
        return receiversMap.get(code);
    }

    /**
     * Each entry is userId:name. For example, "u1: A ;u2:B" gives two receivers with ids u1 and u2
     * and names A and B. Extra fields after the name are ignored, and an entry without a colon
     * throws ArrayIndexOutOfBoundsException.
     */
    protected List<Receiver> stringToUserCollect(String receivers) {
        return Stream.of(receivers.split(";")).map(e -> {
            String[] parts = e.split(":");
            return Receiver.builder()
                    .ddt_user_id(parts[0].trim())
                    .name(parts[1].trim())
                    .build();
        }).collect(Collectors.toList());
    }

    /**
     * Parses the same way as stringToUserCollect, so a department id ends up in the ddt_user_id
     * field.
     */
    protected List<Receiver> stringToDeptCollect(String receivers) {
        return Stream.of(receivers.split(";")).map(e -> {
            String[] parts = e.split(":");
            return Receiver.builder()
                    .ddt_user_id(parts[0].trim())
                    .name(parts[1].trim())
                    .build();
        }).collect(Collectors.toList());
    }

    public Map<Long, List<Receiver>> getReceiversMap() {
        return receiversMap;
    }

    public void setReceiversMap(Map<Long, List<Receiver>> receiversMap) {
        this.receiversMap = receiversMap;
    }

    public Map<Long, List<ChatBean>> getChatsMap() {
        return chatsMap;
    }

    public void setChatsMap(Map<Long, List<ChatBean>> chatsMap) {
        this.chatsMap = chatsMap;
    }

}
