/*
 * Produces lists of DingTalk users to message, in two ways. It can call the OpenAPI user endpoints
 * by department with an access token. It can also convert receivers held in ReceiversConf into
 * OapiUserSimplelistResponse.Userlist entries without a remote call. Chat groups come straight
 * from ChatsConf. The department-wide helpers fetch only the first page of PAGE_SIZE users per
 * department. The receiver and chat configs are injected through the constructor, and BeanFactory
 * supplies them.
 */
package cn.symerel.ddt.espace.manager;

import cn.symerel.ddt.espace.configure.ChatsConf;
import cn.symerel.ddt.espace.configure.ReceiversConf;
import cn.symerel.ddt.espace.configure.bean.ChatBean;
import cn.symerel.ddt.espace.configure.bean.Receiver;

import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.DingTalkClient;
import com.dingtalk.api.request.OapiUserListbypageRequest;
import com.dingtalk.api.request.OapiUserSimplelistRequest;
import com.dingtalk.api.response.OapiUserListbypageResponse;
import com.dingtalk.api.response.OapiUserSimplelistResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class DingTalkMailListManager {

    private static final Logger log = LogManager.getLogger(DingTalkMailListManager.class);

    private ReceiversConf receiversConf;

    private ChatsConf chatsConf;


    public DingTalkMailListManager(ReceiversConf receiversConf, ChatsConf chatsConf) {
        this.receiversConf = receiversConf;
        this.chatsConf = chatsConf;
    }

    /**
     * Used as the page size whenever this class fetches a department itself, always with offset 0,
     * so at most 30 users per department are returned.
     */
    private static Long PAGE_SIZE = 30L;

    /**
     * Takes the entries from userSimpleList and keeps only their user ids, in the same order; a
     * failed response yields an empty list.
     */
    public List<String> userIds(String accessToken, Long deptId, Long offSet, Long size) throws Exception {
        List<OapiUserSimplelistResponse.Userlist> userlistList = userSimpleList(accessToken, deptId, offSet, size);
        return userlistList.stream().map(OapiUserSimplelistResponse.Userlist::getUserid).collect(Collectors.toList());
    }

    public List<OapiUserSimplelistResponse.Userlist> userSimpleList(String accessToken, Long deptId, Long offSet, Long size) throws Exception {
        // A new client is created on every call. Exceptions from execute propagate to the caller,
        // while an unsuccessful response is turned into an empty list.
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/user/simplelist");

        OapiUserSimplelistRequest request = new OapiUserSimplelistRequest();
        request.setDepartmentId(deptId);
        request.setOffset(offSet);
        request.setSize(size);
        request.setHttpMethod("GET");

        OapiUserSimplelistResponse response = client.execute(request, accessToken);

        if (response.isSuccess()) {
            return response.getUserlist();
        }
        return Collections.emptyList();
    }


    public List<OapiUserListbypageResponse.Userlist> userListByPage(String accessToken, Long deptId, Long offSet, Long size) throws Exception {
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/user/listbypage");
        OapiUserListbypageRequest request = new OapiUserListbypageRequest();
        request.setDepartmentId(deptId);
        request.setOffset(offSet);
        request.setSize(size);
        // Asks DingTalk to sort the page with the order key entry_desc.
        request.setOrder("entry_desc");
        request.setHttpMethod("GET");
        OapiUserListbypageResponse response = client.execute(request, accessToken);
        if (response.isSuccess()) {
            return response.getUserlist();
        }
        return Collections.emptyList();
    }


    /**
     * Builds the list from the receivers configured under code and makes no remote call.
     */
    public List<OapiUserSimplelistResponse.Userlist> getUserLists(String token, Long code) {
        return getUserlists(receiversConf.getReceiverList(code));
    }


    /**
     * Returns whatever ChatsConf holds for this code, unchanged.
     */
    public List<ChatBean> getChatLists(String code) {
        return chatsConf.getChatList(code);
    }


    /**
     * CollectionUtils.isEmpty covers both null and empty, so both cases return an empty list.
     * Otherwise each Receiver becomes one entry, with ddt_user_id as the user id and name as the
     * name. Duplicate receivers stay duplicated.
     */
    private List<OapiUserSimplelistResponse.Userlist> getUserlists(List<Receiver> receiverList) {

        if (CollectionUtils.isEmpty(receiverList)) {
            log.info("getReceiverList isEmpty, no receivers to send");
            return Collections.emptyList();
        }

        return receiverList.stream().map(m -> {
            OapiUserSimplelistResponse.Userlist userlist = new OapiUserSimplelistResponse.Userlist();
            userlist.setUserid(m.getDdt_user_id());
            userlist.setName(m.getName());
            return userlist;
        }).collect(Collectors.toList());
    }

    /**
     * For each department receiver, fetches up to 30 users from offset 0. A failure for one
     * department, including a non-numeric ddt_dept_id in Long.valueOf, is logged and contributes
     * nothing, while the other departments still load. The results are flattened and converted to
     * simple-list entries. For example, departments with 30 and 5 users give 35 entries, and a
     * user in both appears twice.
     */
    private List<OapiUserSimplelistResponse.Userlist> getDeptUserList(String token, List<Receiver> deptReceiverList) {
        List<OapiUserListbypageResponse.Userlist> userListByPage = deptReceiverList.stream().map(m -> {
            try {
                return userListByPage(token, Long.valueOf(m.getDdt_dept_id()), 0L, PAGE_SIZE);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return new ArrayList<OapiUserListbypageResponse.Userlist>();
            }
        }).flatMap(l -> l.stream()).collect(Collectors.toList());
        return userListByPage.stream().map(m -> {
            OapiUserSimplelistResponse.Userlist userlist = new OapiUserSimplelistResponse.Userlist();
            userlist.setUserid(m.getUserid());
            userlist.setName(m.getName());
            return userlist;
        }).collect(Collectors.toList());
    }

    /**
     * Fetches the first 30 users of one fixed department and keeps only those whose name equals a
     * fixed string. It logs the count and returns the filtered list, which may be empty.
     */
    public List<OapiUserSimplelistResponse.Userlist> getUserListsForDeptBj(String token) throws Exception {
        Predicate<OapiUserSimplelistResponse.Userlist> predicate = e -> "张三".equals(e.getName());
        Long deptId = 88778119L;
        List<OapiUserSimplelistResponse.Userlist> user_list_bj = userSimpleList(token, deptId, 0L, PAGE_SIZE).stream().filter(predicate).collect(Collectors.toList());
        log.info("deptId: {}, user_list_bj.size: {}", deptId, user_list_bj.size());
        return user_list_bj;
    }

}
