/*
 * Pairs each receiver category with a numeric code and a text label that matches the constant's
 * name. valueTo looks a category up from its code, and getCode and getDesc read the pair back out.
 */
package cn.symerel.ddt.espace.enums;

import cn.symerel.exception.BeanTypeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum ReceiverEnum {

    OtaPrices(2011, "OtaPrices"),
    FinalResult(2012, "FinalResult"),
    FinalResultReceiversDept(2013, "FinalResultReceiversDept"),
    HotelPriceData(2014, "HotelPriceData"),
    PriceInsertResult(2015, "PriceInsertResult"),
    PriceLogPostResult(2016, "PriceLogPostResult"),
    PmsMail(2017, "PmsMail"),
    IntermediateResult(2018, "IntermediateResult"),
    CcResult(2019, "CcResult"),
    PmsInsertResult(2020, "PmsInsertResult"),
    OtaPluginResult(2021, "OtaPluginResult"),
    OtaPluginPmsResult(2022, "OtaPluginPmsResult"),
    OtaPluginIntermediateResult(2023, "OtaPluginIntermediateResult"),
    OtaPluginCcResult(2024, "OtaPluginCcResult"),
    OtaPluginOtaPrices(2025, "OtaPluginOtaPrices"),
    OtaPluginFinalResult(2026, "OtaPluginFinalResult"),
    OtaPluginHotelPriceData(2027, "OtaPluginHotelPriceData"),
    FranchiseUpdatingPrice(2028, "FranchiseUpdatingPrice");

    private static final Logger log = LogManager.getLogger(ReceiverEnum.class);
    /**
     * The codes run from 2011 to 2028 with no gaps, one per constant, so any int outside that
     * range has no match.
     */
    private int code;
    private String desc;

    ReceiverEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans the constants in order and returns the first one whose code equals value. For example,
     * valueTo(2014) returns HotelPriceData. valueTo(2030) matches nothing, so it is logged and
     * raises BeanTypeException.
     */
    public static ReceiverEnum valueTo(int value) {
        for (ReceiverEnum type : ReceiverEnum.values()) {
            if (type.code == value) {
                return type;
            }
        }
        log.error("value: {}, Unsupported ReceiverEnum mapping", value);
        throw new BeanTypeException("Unsupported ReceiverEnum: " + value);
    }


    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
