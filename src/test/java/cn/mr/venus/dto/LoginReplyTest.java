package cn.mr.venus.dto;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import cn.mr.venus.http.ResponseData;
import cn.mr.venus.utils.GsonUtils;

/** The login reply names the user id dataId; the app-wide login user (and its cache) uses userId. */
public class LoginReplyTest {

    @Test
    public void userIdOfTheLoginReplySurvivesTheUserInfoCache() {
        String reply = "{\"success\":true,\"data\":{\"userInfo\":{\"dataId\":\"u7\",\"clientId\":\"c1\","
                + "\"mobile\":\"13800000000\",\"email\":\"a@b.cn\"},\"cacheData\":{}}}";
        // As LoginActivity parses login.do and CacheService caches userInfo as "UserInfo" JSON.
        ResponseData<MobileLoginInfoDto> parsed = GsonUtils.getGson().fromJson(reply,
                new TypeToken<ResponseData<MobileLoginInfoDto>>() {}.getType());
        MobileLoginUserDto user = parsed.getData().getUserInfo();
        assertEquals("u7", user.getUserId());

        String cached = GsonUtils.getGson().toJson(user);
        assertEquals("u7", GsonUtils.getGson().fromJson(cached, MobileLoginUserDto.class).getUserId());
    }
}
