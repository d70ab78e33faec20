package cn.symerel.ddt.espace.dao;

import static org.junit.Assert.assertEquals;

import cn.symerel.configure.PropertiesConf;
import cn.symerel.ddt.espace.configure.DataSourceConf;
import cn.symerel.ddt.espace.dao.entity.PricingReceiver;
import cn.symerel.ddt.espace.dao.entity.repository.PricingReceiverRepos;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

public class PricingReceiverReposTest {

    /**
     * The host application's part: Hibernate for javax.persistence over the local database.
     */
    @Configuration
    @EnableJpaRepositories(basePackages = "cn.symerel.ddt.espace.dao")
    static class JpaHost {
        @Bean
        DataSource dataSource() {
            return new DataSourceConf(new PropertiesConf("local")).getDataSource();
        }

        @Bean
        LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
            LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
            factory.setDataSource(dataSource);
            factory.setPackagesToScan("cn.symerel.ddt.espace.dao");
            factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
            return factory;
        }

        @Bean
        JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
            return new JpaTransactionManager(entityManagerFactory);
        }
    }

    @Test
    public void queryPricingReceiverReadsEveryRow() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(JpaHost.class)) {
            DataSource dataSource = context.getBean(DataSource.class);
            new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(dataSource);
            JdbcTemplate jdbc = new JdbcTemplate(dataSource);
            jdbc.update("DELETE FROM pricing_receiver WHERE id IN (?, ?)", 9101L, 9102L);
            String insert = "INSERT INTO pricing_receiver (id, name, ddt_user_id, oyo_email, deleted) VALUES (?, ?, ?, ?, ?)";
            jdbc.update(insert, 9101L, "王五", "wangwu", "wangwu@example.com", 0);
            jdbc.update(insert, 9102L, "User Two", "u2", null, 1);

            Map<Long, PricingReceiver> rows = context.getBean(PricingReceiverRepos.class).queryPricingReceiver().stream()
                    .collect(Collectors.toMap(PricingReceiver::getId, Function.identity()));
            assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM pricing_receiver", Integer.class).intValue(), rows.size());
            assertEquals("王五", rows.get(9101L).getName());
            assertEquals("wangwu@example.com", rows.get(9101L).getOyo_email());
            assertEquals(1, rows.get(9102L).getDeleted());
        }
    }
}
