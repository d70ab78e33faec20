/*
 * Sends files and messages to DingTalk recipients. It combines a token from DingTalkOApiManager,
 * recipient lookups from DingTalkMailListManager and, for robot file links, an upload through
 * OssManager. The two file methods fetch a token and upload the file to get a media id. They then
 * resolve users or chats from the receiver's code and pass that list to a private helper, which
 * sends to each recipient in turn. The robot methods take a caller-supplied token instead of
 * fetching one. Inputs that fail a blank or null check are logged as warnings, and the method
 * returns without sending.
 */
package cn.symerel.ddt.espace.service;

import cn.symerel.ddt.espace.configure.bean.ChatBean;
import cn.symerel.ddt.espace.enums.MediaUploadType;
import cn.symerel.ddt.espace.enums.ReceiverEnum;
import cn.symerel.ddt.espace.manager.DingTalkMailListManager;
import cn.symerel.ddt.espace.manager.DingTalkOApiManager;
import cn.symerel.manager.OssManager;

import com.dingtalk.api.response.OapiUserSimplelistResponse;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DingTalkServiceImpl {
    private static final Logger log = LogManager.getLogger(DingTalkServiceImpl.class);

    private DingTalkMailListManager dingTalkMailListManager;
    private DingTalkOApiManager dingTalkOApiManager;
    private OssManager ossManager;

    public DingTalkServiceImpl(DingTalkMailListManager dingTalkMailListManager, DingTalkOApiManager dingTalkOApiManager, OssManager ossManager) {
        this.dingTalkMailListManager = dingTalkMailListManager;
        this.dingTalkOApiManager = dingTalkOApiManager;
        this.ossManager = ossManager;
    }

    /**
     * The token and media id are not checked here. cSpaceAddToSingleChatForUsers checks them,
     * together with the file name, after the upload and the user lookup have already run.
     */
    public void cSpaceAddToSingleChat(ReceiverEnum receiverEnum, File file) throws Exception {
        String token = dingTalkOApiManager.getTokenRequest();
        log.info("token present: {}", StringUtils.isNotBlank(token));

        String mediaId = dingTalkOApiManager.fileUploadSingleRequest(token, file);
        log.info("mediaId: " + mediaId);
        String fileName = file.getName();

        // The receiver code is cast to long for the user lookup, while chatSend passes the same
        // code as a string to the chat lookup.
        List<OapiUserSimplelistResponse.Userlist> userList = dingTalkMailListManager.getUserLists(token, (long) receiverEnum.getCode());

        cSpaceAddToSingleChatForUsers(dingTalkOApiManager, token, mediaId, fileName, userList);
    }

    /**
     * The file and the token are checked before any upload, so a missing file or a blank token
     * ends the call with only a warning.
     */
    public void chatSend(ReceiverEnum receiverEnum, File file) throws Exception {
        if (file == null || StringUtils.isBlank(file.getName())) {
            log.warn("params is illegal,file:{}", file);
            return;
        }

        String token = dingTalkOApiManager.getTokenRequest();

        if (StringUtils.isBlank(token)) {
            log.warn("dingTalkOApiManager#getTokenRequest error,token:{}", token);
            return;
        }

        log.info("1.getTokenRequest, token obtained");
        String mediaId = dingTalkOApiManager.mediaUpload(token, MediaUploadType.File, file);
        log.info("2.mediaUpload, mediaId: " + mediaId);

        List<ChatBean> chatList = dingTalkMailListManager.getChatLists(String.valueOf(receiverEnum.getCode()));

        chatSendForChatList(token, mediaId, chatList);
    }

    /**
     * The file is stored through OssManager.putPricingObj with an empty file name, so the stored
     * object is named after file.getName(). The returned URL is then sent as a robot link titled
     * with that name. If the upload fails, putPricingObj returns null and robotSendFileLink stops
     * at its blank-URL check.
     */
    public void robotSendFile(String token, String jobName, String bizModelId, String pricingDate, File file, String text) throws Exception {
        log.debug("token present: {}", StringUtils.isNotBlank(token));

        if (StringUtils.isBlank(token) || file == null || StringUtils.isBlank(file.getName())) {
            log.warn("params is illegal,token present:{}, file:{}", StringUtils.isNotBlank(token), file);
            return;
        }

        String fileUrl = ossManager.putPricingObj(jobName, bizModelId, pricingDate, file, "");

        robotSendFileLink(token, fileUrl, file.getName(), text);

    }

    /**
     * text is not checked, so it may be blank or null when passed to robotSendLink.
     */
    public void robotSendFileLink(String token, String fileUrl, String title, String text) throws Exception {
        log.debug("token present: {}", StringUtils.isNotBlank(token));
        log.debug("fileUrl: {}", fileUrl);

        if (StringUtils.isBlank(token) || StringUtils.isBlank(fileUrl) || StringUtils.isBlank(title)) {
            log.warn("params is illegal,token present:{}, fileUrl:{}, title:{}", StringUtils.isNotBlank(token), fileUrl, title);
            return;
        }

        dingTalkOApiManager.robotSendLink(token, fileUrl, title, text);
    }

    public void robotSendText(String token, String content, String users) throws Exception {
        log.debug("token present: {}", StringUtils.isNotBlank(token));
        log.info("users: {}", users);

        if (StringUtils.isBlank(token) || StringUtils.isBlank(content) || StringUtils.isBlank(users)) {
            log.warn("params is illegal,token present:{}, content:{}, users:{}", StringUtils.isNotBlank(token), content, users);
            return;
        }

        // Splits on commas without trimming, so "a,b" gives [a, b] while "a, b" gives [a, " b"].
        // String.split drops trailing empty entries, so "a,b," also gives [a, b].
        List<String> atList = Stream.of(users.split(",")).collect(Collectors.toList());

        dingTalkOApiManager.robotSendText(token, content, atList);
    }

    private void chatSendForChatList(String token, String mediaId, List<ChatBean> chatLists) {

        if (StringUtils.isBlank(token) || StringUtils.isBlank(mediaId)) {
            log.warn("params is illegal,token present:{}, mediaId:{}", StringUtils.isNotBlank(token), mediaId);
            return;
        }

        // Each chat is sent to on its own: an exception for one chat is logged by its message, and
        // the loop goes on with the next chat.
        Consumer<ChatBean> consumer = e -> {
            try {
                String msgId = dingTalkOApiManager.chatSendFile(token, mediaId, e.getId());
                log.info("chatSend >> mediaId: {}, chatId: {} >> result, messageId: {}", mediaId, e.getId(), msgId);
            } catch (Exception e1) {
                log.error(e1.getMessage());
            }
        };
        chatLists.stream().forEach(consumer);
    }

    private void cSpaceAddToSingleChatForUsers(
            DingTalkOApiManager dingTalkOApiManager,
            String token,
            String mediaId,
            String fileName,
            List<OapiUserSimplelistResponse.Userlist> userList
    ) {
        if (StringUtils.isBlank(token) || StringUtils.isBlank(mediaId) || StringUtils.isBlank(fileName)) {
            log.warn("params is illegal,token present:{}, mediaId:{}, fileName:{}", StringUtils.isNotBlank(token), mediaId, fileName);
            return;
        }

        // A failure for one user is logged and does not stop delivery to the other users. The
        // Boolean result is only logged, not returned.
        Consumer<OapiUserSimplelistResponse.Userlist> consumer = e -> {
            try {
                Boolean added = dingTalkOApiManager.cSpaceAddToSingleChat(token, mediaId, fileName, e.getUserid());
                log.info("cSpaceAddToSingleChat: {} >> user: {},{} >> result: {}", fileName, e.getUserid(), e.getName(), added);
            } catch (Exception e1) {
                log.error(e1.getMessage());
            }
        };
        userList.stream().forEach(consumer);
    }

}
