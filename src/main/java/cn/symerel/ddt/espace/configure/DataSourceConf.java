/*
 * Builds a JDBC DataSource from four spring.datasource.* properties read out of PropertiesConf.
 */
package cn.symerel.ddt.espace.configure;

import cn.symerel.configure.PropertiesConf;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DataSourceConf {

    @Value("${spring.datasource.url}")
    private String datasource_url;
    @Value("${spring.datasource.username}")
    private String datasource_username;
    @Value("${spring.datasource.password}")
    private String datasource_password;
    @Value("${spring.datasource.driver-class-name}")
    private String datasource_driver_classname;

    private DataSource dataSource;

    /**
     * Copies the URL, username, password and driver class name from the properties. The values are
     * only stored here, and nothing is checked until getDataSource.
     */
    public DataSourceConf(PropertiesConf propConf) {
        Properties properties = propConf.getProp();
        datasource_url = (String) properties.get("spring.datasource.url");
        datasource_username = (String) properties.get("spring.datasource.username");
        datasource_password = (String) properties.get("spring.datasource.password");
        datasource_driver_classname = (String) properties.get("spring.datasource.driver-class-name");
    }

    /**
     * Each call creates a fresh DriverManagerDataSource and replaces the stored one, so callers
     * holding an earlier instance keep their own.
     */
    public DataSource getDataSource(){
        this.dataSource = getDriverManagerDataSource();
        return dataSource;
    }

    /**
     * DriverManagerDataSource does no pooling: every getConnection call opens a new connection
     * through DriverManager with these settings.
     */
    private DriverManagerDataSource getDriverManagerDataSource(){
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        dataSource.setDriverClassName(this.datasource_driver_classname);
        dataSource.setUrl(this.datasource_url);
        dataSource.setUsername(this.datasource_username);
        dataSource.setPassword(this.datasource_password);
        return dataSource;
    }

}
