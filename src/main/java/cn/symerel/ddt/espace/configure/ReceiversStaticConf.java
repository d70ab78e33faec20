/*
 * Builds receiversMap from fixed property strings. The constructor reads six receiver properties
 * from PropertiesConf and calls init. init re-decodes each string as UTF-8, parses it into
 * Receiver lists and stores the lists under ReceiverEnum codes. The parsed lists are also kept in
 * fields next to their source strings.
 */
package cn.symerel.ddt.espace.configure;

import cn.symerel.configure.PropertiesConf;
import cn.symerel.ddt.espace.configure.bean.Receiver;
import cn.symerel.ddt.espace.enums.ReceiverEnum;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;

/**
 * @Description: 接收方配置
 **/
public class ReceiversStaticConf extends ReceiversConf {
    private static final Logger log = LogManager.getLogger(ReceiversStaticConf.class);

    /**
     * These six fields are filled from PropertiesConf in the constructor, and init reads them
     * right after.
     */
    @Value("${ota.prices.receivers}")
    private String otaPricesReceivers;
    @Value("${final-result.receivers}")
    private String finalResultReceivers;
    @Value("${final-result.receivers.dept}")
    private String finalResultReceiversDept;
    @Value("${hotel-price-data.receivers}")
    private String hotelPriceDataReceivers;
    @Value("${price-insert-result.receivers}")
    private String priceInsertResultReceivers;
    @Value("${price-log-post-result.receivers}")
    private String priceLogPostResultReceivers;

    private List<Receiver> otaPricesReceiverList;
    private List<Receiver> finalResultReceiverList;
    private List<Receiver> finalResultReceiversDeptList;
    private List<Receiver> hotelPriceDataReceiverList;
    private List<Receiver> priceInsertResultReceiversList;
    private List<Receiver> priceLogPostResultReceiverList;

    /**
     * init is called last so that all six strings are assigned first. Any missing property leaves
     * its field null, and init then throws NullPointerException at getBytes.
     */
    public ReceiversStaticConf(PropertiesConf propConf){
        Properties properties = propConf.getProp();
        otaPricesReceivers = (String) properties.get("ota.prices.receivers");
        finalResultReceivers = (String) properties.get("final-result.receivers");
        finalResultReceiversDept = (String) properties.get("final-result.receivers.dept");
        hotelPriceDataReceivers = (String) properties.get("hotel-price-data.receivers");
        priceInsertResultReceivers = (String) properties.get("price-insert-result.receivers");
        priceLogPostResultReceivers = (String) properties.get("price-log-post-result.receivers");
        init();
    }

    @Override
    public void init() {
        // A fresh map replaces any earlier one, so calling init again rebuilds the receivers from
        // the current field values.
        receiversMap = new HashMap<>(40);
         // The ISO-8859-1 to UTF-8 round trip restores UTF-8 text that was read as Latin-1
         // characters.
         otaPricesReceiverList = stringToUserCollect( new String( otaPricesReceivers.getBytes( Charset.forName( "ISO-8859-1" ) ) , Charset.forName( "utf-8" ) ) );

        // Codes are widened to long so the boxed key is a Long, matching getReceiverList(Long). An
        // Integer key of the same value would never be found.
        receiversMap.put((long) ReceiverEnum.OtaPrices.getCode(), otaPricesReceiverList);
        finalResultReceiverList = stringToUserCollect(new String(finalResultReceivers.getBytes( Charset.forName( "ISO-8859-1" ) ) , Charset.forName( "utf-8" ) ) );
        // The department string goes through stringToDeptCollect, so its ids land in ddt_user_id
        // like the user lists.
        finalResultReceiversDeptList = stringToDeptCollect(new String(finalResultReceiversDept.getBytes( Charset.forName( "ISO-8859-1" ) ) , Charset.forName( "utf-8" ) ) );
        receiversMap.put((long) ReceiverEnum.FinalResult.getCode(), finalResultReceiverList);
        hotelPriceDataReceiverList = stringToUserCollect(new String(hotelPriceDataReceivers.getBytes( Charset.forName( "ISO-8859-1" ) ) , Charset.forName( "utf-8" ) ) );
        receiversMap.put((long) ReceiverEnum.HotelPriceData.getCode(), hotelPriceDataReceiverList);
        priceInsertResultReceiversList = stringToUserCollect(new String(priceInsertResultReceivers.getBytes( Charset.forName( "ISO-8859-1" ) ) , Charset.forName( "utf-8" ) ) );
        receiversMap.put((long) ReceiverEnum.PriceInsertResult.getCode(), priceInsertResultReceiversList);
        priceLogPostResultReceiverList = stringToUserCollect(new String(priceLogPostResultReceivers.getBytes( Charset.forName( "ISO-8859-1" ) ) , Charset.forName( "utf-8" ) ) );
        receiversMap.put((long) ReceiverEnum.PriceLogPostResult.getCode(), priceLogPostResultReceiverList);
    }
}
