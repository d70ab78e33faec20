/*
 * Serializable chat description holding identifiers, name, owner id, conversation tag and member
 * user ids, created through the Lombok builder.
 */
package cn.symerel.ddt.espace.configure.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class ChatBean implements Serializable {
    private String id;

    private String code;

    private String name;

    private String ownerId;

    private String conversationTag;

    private List<String> userIdList;
}
