package cn.symerel.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtils {

    private static final Logger log = LogManager.getLogger(FileUtils.class);

    public static void loadProps(Properties prop, String name){

        // For example, user.dir /app and name db.properties give /app/resources/db.properties.
        String resPath = System.getProperty("user.dir")+"/resources/";
        String filePath = resPath+name;

        try(InputStream in = new BufferedInputStream (new FileInputStream(filePath)))
        {
            prop.load(in);
            log.info("properties load success with path: {}",filePath);
        }
        catch (IOException e)
        {
            // Any IOException on the file path, including a missing file, leads to the classpath
            // attempt. A second failure is logged and thrown.
            log.info("properties load failed with path: {} , reloading...",filePath);
            // fall back to the classpath resource of the same name
            try(InputStream in = new BufferedInputStream (FileUtils.class.getClassLoader().getResourceAsStream(name)))
            {
                prop.load(in);
                log.info("properties load success with path: {}","FileUtils.class.getClassLoader().getResourceAsStream(name))");
            }
            catch (IOException ex)
            {
                log.error(ex.getMessage(), ex);
                throw new UncheckedIOException("properties load failed: " + name, ex);
            }
        }
    }
}
