/*
 * Maps environment names such as "uat" to EnvEnum constants and throws on any other name.
 */
package cn.symerel.enums;

import cn.symerel.exception.BeanTypeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum EnvEnum {

    Dev("dev"),
    Local("local"),
    Test("test"),
    Uat("uat"),
    Prod("prod");
    private static final Logger log = LogManager.getLogger(EnvEnum.class);
    String desc;

    EnvEnum(String desc) {
        this.desc = desc;
    }

    /**
     * Matches desc exactly and case-sensitively: "prod" gives Prod, but "Prod" or null matches no
     * constant, is logged, and throws BeanTypeException.
     */
    public static EnvEnum valueTo(String value) {
        for (EnvEnum type : EnvEnum.values()) {
            if (type.desc.equals(value)) {
                return type;
            }
        }
        log.error("value: {}, Unsupported EnvEnum mapping", value);
        throw new BeanTypeException("Unsupported EnvEnum: " + value);
    }
}
