/*
 * Command-line entry point and static helpers that send files or file links through
 * DingTalkServiceImpl. Each of the four sender methods first forces the cn.symerel logger to INFO
 * and logs its inputs. It then builds a BeanFactory for the given env and a ConfEnum choice, and
 * hands the work to one DingTalkServiceImpl method. cSpaceAddToSingleChat builds with
 * ConfEnum.Dyna, while chatSend, robotSend and robotSendFileLink build with ConfEnum.Static. main
 * only reaches robotSendFileLink.
 */
package cn.symerel.ddt.espace;

import ch.qos.logback.classic.Level;

import cn.symerel.ddt.espace.enums.ConfEnum;
import cn.symerel.ddt.espace.enums.ReceiverEnum;
import cn.symerel.ddt.espace.factory.BeanFactory;
import cn.symerel.ddt.espace.service.DingTalkServiceImpl;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.slf4j.LoggerFactory;

public class CspaceApp {
    private static final Logger log = LogManager.getLogger(CspaceApp.class);

    /***
     * 参数: code fileUrl [title text] env
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        int argsLength = args.length;
        if (args == null) {
            log.warn("args is null, Ensure parameter input！");
            return;
        }
        // Arguments are positional: the first is the robot token, the second the file URL, and the
        // last one is taken as env. Fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        String code = args[0];
        String filePath = args[1];
        String env = args[argsLength - 1];
        // Title and text are taken only when exactly five arguments are given. For example, with
        // four arguments args[3] becomes env and both title and text stay empty.
        String title = (argsLength == 5)? args[2] : "";
        String text = (argsLength == 5)? args[3] : "";
        robotSendFileLink(code, filePath, title, text, env);
        log.info("Running ending Happily!");
    }

    public static void cSpaceAddToSingleChat(int receiverCode, String filePath, String env) throws Exception {
        chLogLevel();
        log.info("cSpaceAddToSingleChat>> receiverCode: {}, filePath: {}, env: {}", receiverCode, filePath, env);
        // BeanFactory.build runs on every call, and this class keeps nothing between sends.
        BeanFactory beanFactory = BeanFactory.build(env, ConfEnum.Dyna);
        DingTalkServiceImpl dingTalkService = beanFactory.getDingTalkService();
        // receiverCode is mapped through ReceiverEnum.valueTo, and filePath is wrapped in a File
        // without checking that the file exists.
        dingTalkService.cSpaceAddToSingleChat(ReceiverEnum.valueTo(receiverCode), new File(filePath));
    }

    /***
     * 发送消息
     * @param receiverCode
     * @param filePath
     * @param env
     * @throws Exception
     */
    public static void chatSend(int receiverCode, String filePath, String env) throws Exception {
        chLogLevel();
        log.info("chatSend>> receiverCode: {}, filePath: {}, env: {}", receiverCode, filePath, env);
        BeanFactory beanFactory = BeanFactory.build(env, ConfEnum.Static);
        DingTalkServiceImpl dingTalkService = beanFactory.getDingTalkService();
        dingTalkService.chatSend(ReceiverEnum.valueTo(receiverCode), new File(filePath));
    }

    /***
     * 发送消息
     * @param token
     * @param jobName
     * @param bizModelId
     * @param pricingDate
     * @param filePath
     * @param text
     * @param env
     * @throws Exception
     */
    public static void robotSend(String token, String jobName, String bizModelId, String pricingDate, String filePath, String text, String env) throws Exception {
        chLogLevel();
        // Only whether the token is non-blank is logged, not the token value itself.
        log.info("robotSendLink>> robotToken present: {}, jobName: {}, bizModelId: {}, pricingDate: {}, filePath: {}, text: {}, env: {}",
                StringUtils.isNotBlank(token), jobName, bizModelId, pricingDate, filePath, text, env);
        BeanFactory beanFactory = BeanFactory.build(env, ConfEnum.Static);
        DingTalkServiceImpl dingTalkService = beanFactory.getDingTalkService();
        dingTalkService.robotSendFile(token, jobName, bizModelId, pricingDate, new File(filePath), text);
    }

    public static void robotSendFileLink(String token, String fileUrl, String title, String text, String env) throws Exception {
        chLogLevel();
        log.info("robotSendLink>> robotToken present: {}, fileUrl: {}, title: {}, text: {}, env: {}", StringUtils.isNotBlank(token), fileUrl, title, text, env);
        BeanFactory beanFactory = BeanFactory.build(env, ConfEnum.Static);
        DingTalkServiceImpl dingTalkService = beanFactory.getDingTalkService();
        dingTalkService.robotSendFileLink(token, fileUrl, title, text);
    }

    /**
     * Sets the "cn.symerel" logger to INFO. The cast works only when logback is the SLF4J
     * binding; with any other binding it throws ClassCastException.
     */
    private static void chLogLevel() {
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("cn.symerel");
        root.setLevel(Level.INFO);
    }

}
