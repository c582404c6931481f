/*
 * Checks how the two reply formats the app reads turn into result objects. SkmResult keys success
 * on code "1" and its message. UmallResult reads the T3900 code for success, session timeout and
 * existing account, and gives null for input that is not JSON. The tests also cover beans that
 * read these codes themselves: User parsed directly, Consume.parse for purchase records and
 * NewsRegistration.fromArray for activity sign-ups.
 */
package com.mirito.shinkong.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {

    @Test
    public void skmResultSucceedsOnlyOnCode1AndReadsDataFromAlternateKeys() {
        assertTrue(SkmResult.fromJson("{\"code\":\"1\",\"message\":\"ok\"}").isSuceed());
        // With code "0", the message field becomes the error message.
        SkmResult failed = SkmResult.fromJson("{\"code\":\"0\",\"message\":\"手机号已注册\"}");
        assertFalse(failed.isSuceed());
        assertEquals("手机号已注册", failed.getErrorMessage());
        // With no message in the reply, getErrorMessage falls back to the fixed text asserted
        // here.
        assertEquals("请求失败", SkmResult.fromJson("{\"code\":\"0\"}").getErrorMessage());

        // The form Retrofit's Gson converter reads, here with the shop list under "members".
        SkmResult<List<Shop>> shops = new Gson().fromJson("{\"code\":\"1\",\"members\":[{\"id\":\"2\",\"name\":\"A\"}]}",
                new TypeToken<SkmResult<List<Shop>>>() { }.getType());
        assertEquals("2", shops.getData().get(0).getId());
    }

    @Test
    public void umallCodesTellSuccessTimeoutAndExistingAccount() {
        assertTrue(UmallResult.fromJson("{\"T3900\":\"00\"}").isSuceed());
        // Code "14" counts as a session timeout and not as success, and the error field becomes
        // the message.
        UmallResult timeout = UmallResult.fromJson("{\"T3900\":\"14\",\"error\":\"请重新登录\"}");
        assertTrue(timeout.isSessionTimeout());
        assertFalse(timeout.isSuceed());
        assertEquals("请重新登录", timeout.getErrorMessage());
        // A lower-case "n1" is accepted as a timeout as well.
        assertTrue(UmallResult.fromJson("{\"T3900\":\"n1\"}").isSessionTimeout());
        assertTrue(UmallResult.fromJson("{\"T3900\":\"N2\"}").isAccountExist());
        // A reply that is not JSON gives null, not a result object.
        assertNull(UmallResult.fromJson("<html>"));

        // User is parsed straight from the reply, so it carries the result code itself; T0205 is
        // the field that becomes the id.
        User user = new Gson().fromJson("{\"T3900\":\"00\",\"T0205\":\"u1\",\"T0200\":\"C100\"}", User.class);
        assertTrue(user.isSuceed());
        assertEquals("u1", user.getId());
        User expired = new Gson().fromJson("{\"T3900\":\"N1\"}", User.class);
        assertTrue(expired.isSessionTimeout());
        assertFalse(expired.isSuceed());
    }

    @Test
    public void consumeParseFillsRecordsAndKeepsTheCode() {
        // Records come from T1399, each with its shop name, amount and a nested goods list.
        UmallResult<List<Consume>> records = Consume.parse("{\"T3900\":\"00\",\"T1399\":[{\"T139901\":\"一楼咖啡\","
                + "\"T139904\":\"12.50\",\"T139905\":[{\"T13990501\":\"拿铁\",\"T13990503\":\"1\"}]}]}");
        assertTrue(records.isSuceed());
        assertEquals("一楼咖啡", records.getData().get(0).getShopName());
        assertEquals("12.50", records.getData().get(0).getAmount());
        assertEquals("拿铁", records.getData().get(0).getGoodsList().get(0).getName());

        // A timeout reply keeps the code, so callers can tell it apart, but has no data.
        UmallResult<List<Consume>> timeout = Consume.parse("{\"T3900\":\"14\",\"error\":\"请重新登录\"}");
        assertTrue(timeout.isSessionTimeout());
        assertNull(timeout.getData());
        assertNull(Consume.parse("<html>"));
    }

    @Test
    public void newsRegistrationsComeFromDataAndFailureGivesNull() {
        // The items list is joined with a full-width comma, so ["A","B"] becomes "A，B".
        List<NewsRegistration> list = NewsRegistration.fromArray("{\"code\":\"1\",\"data\":[{\"id\":\"r1\","
                + "\"status\":\"已报名\",\"items\":[\"A\",\"B\"],\"activity\":{\"id\":\"n1\",\"title\":\"花艺课\"}}]}");
        assertEquals("r1", list.get(0).getId());
        assertEquals("A，B", list.get(0).getNewsItemsString());
        assertEquals("花艺课", list.get(0).getNews().getTitle());
        // An empty data array gives an empty list, while a failed reply gives null.
        assertTrue(NewsRegistration.fromArray("{\"code\":\"1\",\"data\":[]}").isEmpty());
        assertNull(NewsRegistration.fromArray("{\"code\":\"0\",\"message\":\"请先登录\"}"));
    }
}
