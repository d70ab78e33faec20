package cn.symerel.ddt.espace.manager;

import cn.symerel.ddt.espace.configure.AppForDingTalkConf;
import cn.symerel.ddt.espace.enums.MediaUploadType;

import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.DingTalkClient;
import com.dingtalk.api.request.OapiChatSendRequest;
import com.dingtalk.api.request.OapiCspaceAddToSingleChatRequest;
import com.dingtalk.api.request.OapiFileUploadSingleRequest;
import com.dingtalk.api.request.OapiGettokenRequest;
import com.dingtalk.api.request.OapiMediaUploadRequest;
import com.dingtalk.api.request.OapiRobotSendRequest;
import com.dingtalk.api.response.OapiChatSendResponse;
import com.dingtalk.api.response.OapiCspaceAddToSingleChatResponse;
import com.dingtalk.api.response.OapiFileUploadSingleResponse;
import com.dingtalk.api.response.OapiGettokenResponse;
import com.dingtalk.api.response.OapiMediaUploadResponse;
import com.dingtalk.api.response.OapiRobotSendResponse;
import com.taobao.api.FileItem;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calls the DingTalk open API for the app in AppForDingTalkConf, and the robots by their own
 * tokens. What DingTalk answers, a null id on failure included, goes back to the caller.
 */
public class DingTalkOApiManager {

    private static final Logger log = LogManager.getLogger(DingTalkOApiManager.class);

    private AppForDingTalkConf appForDingTalkConf;

    public DingTalkOApiManager(AppForDingTalkConf appForDingTalkConf) {
        this.appForDingTalkConf = appForDingTalkConf;
    }

    public String getTokenRequest() throws Exception {
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/gettoken");
        OapiGettokenRequest request = new OapiGettokenRequest();
        request.setAppkey(appForDingTalkConf.getAppKey());
        request.setAppsecret(appForDingTalkConf.getAppSecret());
        request.setHttpMethod("GET");
        OapiGettokenResponse response = client.execute(request);
        logFailure("gettoken", response.isSuccess(), response.getErrmsg());
        return response.getAccessToken();
    }

    public String fileUploadSingleRequest(String accessToken, File file) throws Exception {
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/file/upload/single");
        OapiFileUploadSingleRequest request = new OapiFileUploadSingleRequest();
        request.setAgentId(appForDingTalkConf.getAgentId());
        request.setFileSize(file.length());
        request.setFile(new FileItem(file));
        OapiFileUploadSingleResponse response = client.execute(request, accessToken);
        logFailure("file/upload/single", response.isSuccess(), response.getErrmsg());
        return response.getMediaId();
    }

    public Boolean cSpaceAddToSingleChat(String accessToken, String mediaId, String fileName, String userId) throws Exception {
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/cspace/add_to_single_chat");
        OapiCspaceAddToSingleChatRequest request = new OapiCspaceAddToSingleChatRequest();
        request.setAgentId(appForDingTalkConf.getAgentId());
        request.setUserid(userId);
        request.setMediaId(mediaId);
        request.setFileName(fileName);
        OapiCspaceAddToSingleChatResponse response = client.execute(request, accessToken);
        logFailure("cspace/add_to_single_chat", response.isSuccess(), response.getErrmsg());
        return response.isSuccess();
    }

    public String mediaUpload(String accessToken, MediaUploadType type, File file) throws Exception {
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/media/upload");
        OapiMediaUploadRequest request = new OapiMediaUploadRequest();
        request.setType(type.name().toLowerCase());
        request.setMedia(new FileItem(file));
        OapiMediaUploadResponse response = client.execute(request, accessToken);
        logFailure("media/upload", response.isSuccess(), response.getErrmsg());
        return response.getMediaId();
    }

    public String chatSendFile(String accessToken, String mediaId, String chatId) throws Exception {
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/chat/send");
        OapiChatSendRequest request = new OapiChatSendRequest();
        request.setChatid(chatId);
        OapiChatSendRequest.Msg msg = new OapiChatSendRequest.Msg();
        msg.setMsgtype("file");
        OapiChatSendRequest.File msgFile = new OapiChatSendRequest.File();
        msgFile.setMediaId(mediaId);
        msg.setFile(msgFile);
        request.setMsg(msg);
        OapiChatSendResponse response = client.execute(request, accessToken);
        logFailure("chat/send", response.isSuccess(), response.getErrmsg());
        return response.getMessageId();
    }

    public void robotSendLink(String robotToken, String url, String title, String text) throws Exception {
        OapiRobotSendRequest request = new OapiRobotSendRequest();
        request.setMsgtype("link");
        OapiRobotSendRequest.Link link = new OapiRobotSendRequest.Link();
        link.setMessageUrl(url);
        link.setTitle(title);
        link.setText(text);
        request.setLink(link);
        robotSend(robotToken, request);
    }

    public void robotSendText(String robotToken, String content, List<String> atList) throws Exception {
        OapiRobotSendRequest request = new OapiRobotSendRequest();
        request.setMsgtype("text");
        OapiRobotSendRequest.Text text = new OapiRobotSendRequest.Text();
        text.setContent(content);
        request.setText(text);
        OapiRobotSendRequest.At at = new OapiRobotSendRequest.At();
        at.setAtUserIds(atList);
        request.setAt(at);
        robotSend(robotToken, request);
    }

    private void robotSend(String robotToken, OapiRobotSendRequest request) throws Exception {
        DingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/robot/send?access_token=" + robotToken);
        OapiRobotSendResponse response = client.execute(request);
        logFailure("robot/send", response.isSuccess(), response.getErrmsg());
    }

    private void logFailure(String api, boolean success, String errmsg) {
        if (!success) {
            log.warn("{} failed, errmsg: {}", api, errmsg);
        }
    }
}
