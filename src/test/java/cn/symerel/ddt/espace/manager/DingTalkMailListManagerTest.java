package cn.symerel.ddt.espace.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.symerel.ddt.espace.enums.ConfEnum;
import cn.symerel.ddt.espace.factory.BeanFactory;

import com.dingtalk.api.response.OapiUserListbypageResponse;
import com.dingtalk.api.response.OapiUserSimplelistResponse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The department user lists, read from the DingTalk stand-in (stubs/dingtalk.properties).
 */
public class DingTalkMailListManagerTest {

    private static DingTalkMailListManager manager;
    private static String token;

    @BeforeClass
    public static void build() throws Exception {
        BeanFactory factory = BeanFactory.build("local", ConfEnum.Static);
        manager = factory.getDingTalkMailListManager();
        token = factory.getDingTalkOApiManager().getTokenRequest();
    }

    @Test
    public void userListsOfDepartment() throws Exception {
        assertEquals(Arrays.asList("zhangsan", "lisi", "wangwu"), manager.userIds(token, 88778119L, 0L, 30L));
        List<OapiUserSimplelistResponse.Userlist> page = manager.userSimpleList(token, 88778119L, 1L, 1L);
        assertEquals("李四", page.get(0).getName());
        assertEquals(1, page.size());
        List<OapiUserListbypageResponse.Userlist> byPage = manager.userListByPage(token, 1001L, 0L, 30L);
        assertEquals(Arrays.asList("u1", "u2"), byPage.stream().map(OapiUserListbypageResponse.Userlist::getUserid).collect(Collectors.toList()));
    }

    @Test
    public void deptBjKeepsOnlyZhangSan() throws Exception {
        List<OapiUserSimplelistResponse.Userlist> users = manager.getUserListsForDeptBj(token);
        assertEquals(1, users.size());
        assertEquals("zhangsan", users.get(0).getUserid());
    }

    @Test
    public void failedCallsGiveEmptyLists() throws Exception {
        assertTrue(manager.userIds(token, 404L, 0L, 30L).isEmpty());
        assertTrue(manager.userListByPage("wrong-token", 1001L, 0L, 30L).isEmpty());
    }
}
