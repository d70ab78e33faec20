/*
 * Lists three media kinds, "image", "voice" and "file", and turns their lowercase strings back
 * into constants.
 */
package cn.symerel.ddt.espace.enums;

import cn.symerel.exception.BeanTypeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum MediaUploadType {

    Image("image"), Voice("voice"), File("file");

    private static final Logger log = LogManager.getLogger(MediaUploadType.class);

    MediaUploadType(String desc) {
        this.desc = desc;
    }

    String desc;

    /**
     * Does an exact, case-sensitive scan over desc, so valueTo("voice") returns Voice and
     * valueTo("Voice") throws BeanTypeException after logging; null also throws.
     */
    public static MediaUploadType valueTo(String value) {
        for (MediaUploadType type : MediaUploadType.values()) {
            if (type.desc.equals(value)) {
                return type;
            }
        }
        log.error("value: {}, Unsupported ConfEnum mapping", value);
        throw new BeanTypeException("Unsupported ConfEnum: " + value);
    }

}
