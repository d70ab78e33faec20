/*
 * Maps the configuration-mode strings "dynamic" and "static" to constants that BeanFactory uses to
 * choose how receivers are loaded.
 */
package cn.symerel.ddt.espace.enums;

import cn.symerel.exception.BeanTypeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum ConfEnum {

    Dyna("dynamic"), Static("static");

    private static final Logger log = LogManager.getLogger(ConfEnum.class);

    ConfEnum(String desc) {
        this.desc = desc;
    }

    String desc;


    /**
     * Does a linear scan for an exact, case-sensitive match on desc, so valueTo("static") gives
     * Static; an unmatched value, null included, is logged and raises BeanTypeException.
     */
    public static ConfEnum valueTo(String value) {
        for (ConfEnum type : ConfEnum.values()) {
            if (type.desc.equals(value)) {
                return type;
            }
        }
        log.error("value: {}, Unsupported ConfEnum mapping", value);
        throw new BeanTypeException("Unsupported ConfEnum: " + value);
    }

}
