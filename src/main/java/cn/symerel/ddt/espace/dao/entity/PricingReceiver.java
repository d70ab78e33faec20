/*
 * JPA entity mapped to the pricing_receiver table. It stores a receiver's name, department and
 * user ids, three email addresses, a deleted marker and creation and update timestamps, which is
 * most of the Receiver bean's fields.
 */
package cn.symerel.ddt.espace.dao.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

import org.springframework.data.jpa.domain.AbstractPersistable;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "pricing_receiver")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EntityListeners({AuditingEntityListener.class})
public class PricingReceiver  extends AbstractPersistable<Long> {


    private static final long serialVersionUID = 1166436752399951531L;

    @Column(name = "name")
    private String name;


    @Column(name = "ddt_dept_id")
    private String ddt_dept_id;

    @Column(name = "ddt_user_id")
    private String ddt_user_id;

    @Column(name = "ddt_email")
    private String ddt_email;

    private String oyo_email;

    private String personal_email;

    @Column(name = "deleted")
    private int deleted;

    private Date created_at;

    private Date updated_at;


}
