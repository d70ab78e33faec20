/*
 * Spring Data JPA repository for PricingReceiver entities keyed by Long, adding one native query
 * that returns every row of the pricing_receiver table.
 */
package cn.symerel.ddt.espace.dao.entity.repository;

import cn.symerel.ddt.espace.dao.entity.PricingReceiver;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface PricingReceiverRepos extends JpaRepository<PricingReceiver, Long> {

    @Query(value = "SELECT * FROM pricing_receiver p", nativeQuery = true)
    List<PricingReceiver> queryPricingReceiver();
}
