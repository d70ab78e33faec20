/*
 * Builds the object graph for the DingTalk messaging service once, as a process-wide singleton.
 * The first call to build picks an environment name and a ConfEnum mode, and the constructor then
 * runs initDyna or initStatic. Both paths read a PropertiesConf for that environment and wire
 * receiver and chat configs into DingTalkMailListManager. They also set up the OApi and OSS
 * managers and, last, DingTalkServiceImpl. The dynamic path also sets up a data source and a
 * JdbcTemplate, so receivers come from the database rather than from properties. The getters
 * expose each component that was built.
 */
package cn.symerel.ddt.espace.factory;

import cn.symerel.configure.OssApiConf;
import cn.symerel.configure.PropertiesConf;
import cn.symerel.ddt.espace.configure.AppForDingTalkConf;
import cn.symerel.ddt.espace.configure.ChatsConf;
import cn.symerel.ddt.espace.configure.ChatsStaticConf;
import cn.symerel.ddt.espace.configure.DataSourceConf;
import cn.symerel.ddt.espace.configure.ReceiversConf;
import cn.symerel.ddt.espace.configure.ReceiversDynaConf;
import cn.symerel.ddt.espace.configure.ReceiversStaticConf;
import cn.symerel.ddt.espace.enums.ConfEnum;
import cn.symerel.ddt.espace.manager.DingTalkMailListManager;
import cn.symerel.ddt.espace.manager.DingTalkOApiManager;
import cn.symerel.ddt.espace.service.DingTalkServiceImpl;
import cn.symerel.manager.OssManager;

import org.springframework.jdbc.core.JdbcTemplate;

public class BeanFactory {

    /**
     * volatile lets a thread that skips the lock in build see a fully built instance, never a
     * half-initialised one.
     */
    private static volatile BeanFactory factory;

    /**
     * Kept static and assigned in the constructor before initDyna or initStatic runs, because both
     * read it to create PropertiesConf.
     */
    private static String env;

    private PropertiesConf conf;

    private DataSourceConf dataSourceConf;

    private AppForDingTalkConf appForDingTalkConf;

    private ReceiversConf receiversConf;

    private ChatsConf chatsConf;

    private OssApiConf ossApiConf;

    private JdbcTemplate jdbcTemplate;

    private DingTalkOApiManager dingTalkOApiManager;

    private DingTalkMailListManager dingTalkMailListManager;

    private OssManager ossManager;

    private DingTalkServiceImpl dingTalkService;


    /**
     * Only the first successful call decides env and mode. Later calls return that same instance
     * and ignore their arguments, so build("test", Static) after build("prod", Dyna) still yields
     * the dynamic prod factory.
     */
    public static BeanFactory build(String env, ConfEnum confEnum) {
        if (null != factory) {
            return factory;
        }

        // The class lock lets only one of several concurrent first calls build the factory.
        synchronized (BeanFactory.class) {
            if (null == factory) {
                factory = new BeanFactory(env, confEnum);
            }
        }
        return factory;
    }


    private BeanFactory(String env, ConfEnum confEnum) {
        BeanFactory.env = env;
        // Any value other than Dyna, null included, takes the static path.
        if (ConfEnum.Dyna.equals(confEnum)) {
            initDyna();
        } else {
            initStatic();
        }
    }


    /**
     * The order matters here: the data source must exist before the JdbcTemplate, and the
     * JdbcTemplate before ReceiversDynaConf, which reads receivers through it. The managers are
     * created before DingTalkServiceImpl, which takes all three. Calling this again on a built
     * factory replaces every field with new instances.
     */
    public void initDyna() {
        this.conf = new PropertiesConf(env);
        this.dataSourceConf = new DataSourceConf(conf);
        this.appForDingTalkConf = new AppForDingTalkConf(conf);
        this.ossApiConf = new OssApiConf(conf);
        this.jdbcTemplate = new JdbcTemplate(dataSourceConf.getDataSource());
        this.receiversConf = new ReceiversDynaConf(jdbcTemplate);
        this.chatsConf = new ChatsStaticConf(conf);
        this.dingTalkMailListManager = new DingTalkMailListManager(receiversConf, chatsConf);
        this.dingTalkOApiManager = new DingTalkOApiManager(appForDingTalkConf);
        this.ossManager = new OssManager(ossApiConf);
        this.dingTalkService = new DingTalkServiceImpl(dingTalkMailListManager, dingTalkOApiManager, ossManager);
    }


    /**
     * dataSourceConf and jdbcTemplate are not assigned on this path, so getDataSourceConf and
     * getJdbcTemplate return null on a static factory. Receivers come from properties through
     * ReceiversStaticConf.
     */
    public void initStatic() {
        this.conf = new PropertiesConf(env);
        this.appForDingTalkConf = new AppForDingTalkConf(conf);
        this.ossApiConf = new OssApiConf(conf);
        this.receiversConf = new ReceiversStaticConf(conf);
        this.chatsConf = new ChatsStaticConf(conf);
        this.dingTalkMailListManager = new DingTalkMailListManager(receiversConf, chatsConf);
        this.dingTalkOApiManager = new DingTalkOApiManager(appForDingTalkConf);
        this.ossManager = new OssManager(ossApiConf);
        this.dingTalkService = new DingTalkServiceImpl(dingTalkMailListManager, dingTalkOApiManager, ossManager);
    }


    public PropertiesConf getConf() {
        return conf;
    }

    public DataSourceConf getDataSourceConf() {
        return dataSourceConf;
    }

    public AppForDingTalkConf getAppForDingTalkConf() {
        return appForDingTalkConf;
    }

    public ReceiversConf getReceiversConf() {
        return receiversConf;
    }

    public ChatsConf getChatsConf() {
        return chatsConf;
    }

    public OssApiConf getOssApiConf() {
        return ossApiConf;
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public DingTalkOApiManager getDingTalkOApiManager() {
        return dingTalkOApiManager;
    }

    public DingTalkMailListManager getDingTalkMailListManager() {
        return dingTalkMailListManager;
    }

    public OssManager getOssManager() {
        return ossManager;
    }

    public DingTalkServiceImpl getDingTalkService() {
        return this.dingTalkService;
    }
}
