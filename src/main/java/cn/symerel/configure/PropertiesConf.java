/*
 * Loads the properties file chosen by an environment name once, at construction, and exposes it.
 * The setters replace env or the Properties object without reloading anything.
 */
package cn.symerel.configure;

import cn.symerel.enums.EnvEnum;
import cn.symerel.util.FileUtils;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PropertiesConf {
    private static final Logger log = LogManager.getLogger(PropertiesConf.class);

    private String env;
    private Properties prop;

    public PropertiesConf(String env) {
        this.env = env;
        Properties prop = new Properties();
        // Each known environment maps to its own application-env file, for example Test loads
        // application-test.properties; any other EnvEnum value falls back to
        // application.properties.
        switch (EnvEnum.valueTo(env)) {
            case Dev:
                FileUtils.loadProps(prop, "application-dev.properties");
                break;
            case Local:
                FileUtils.loadProps(prop, "application-local.properties");
                break;
            case Test:
                FileUtils.loadProps(prop, "application-test.properties");
                break;
            case Uat:
                FileUtils.loadProps(prop, "application-uat.properties");
                break;
            case Prod:
                FileUtils.loadProps(prop, "application-prod.properties");
                break;
            default:
                FileUtils.loadProps(prop, "application.properties");
                break;
        }
        this.prop = prop;
    }

    /**
     * Changing env does not reload prop; the file loaded in the constructor stays in place.
     */
    public void setEnv(final String env) {
        this.env = env;
    }

    public void setProp(final Properties prop) {
        this.prop = prop;
    }

    public String getEnv() {
        return env;
    }

    public Properties getProp() {
        return prop;
    }
}
