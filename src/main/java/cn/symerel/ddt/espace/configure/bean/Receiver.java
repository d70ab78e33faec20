/*
 * Serializable receiver record with ids, name, department and user ids, three email addresses, a
 * deleted marker and two timestamps.
 */
package cn.symerel.ddt.espace.configure.bean;

import java.io.Serializable;
import java.util.Date;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class Receiver implements Serializable {


    private static final long serialVersionUID = 1166436752399951531L;
    private Long id;

    private Long receiver_id;

    private Long email_id;

    private String name;

    private String ddt_dept_id;

    private String ddt_user_id;

    private String ddt_email;

    private String oyo_email;

    private String personal_email;

    private int deleted;

    private Date created_at;

    private Date updated_at;


}
