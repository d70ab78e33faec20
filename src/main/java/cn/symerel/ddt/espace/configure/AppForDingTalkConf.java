package cn.symerel.ddt.espace.configure;

import cn.symerel.configure.PropertiesConf;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;

/**
 * @Description: 钉钉应用配置
 **/
public class AppForDingTalkConf {

    @Value("${dingtalk.app.key}")
    private String appKey;
    @Value("${dingtalk.app.secret}")
    private String appSecret;
    @Value("${dingtalk.app.agent-id}")
    private String agentId;

    public AppForDingTalkConf(PropertiesConf propConf) {
        Properties properties = propConf.getProp();
        appKey = (String) properties.get("dingtalk.app.key");
        appSecret = (String) properties.get("dingtalk.app.secret");
        agentId = (String) properties.get("dingtalk.app.agent-id");
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAgentId() {
        return agentId;
    }
}
