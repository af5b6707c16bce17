package com.sellevia.agedcareathome.util;

/**
 * Server settings and preference keys. Several screens read one stored value under different
 * names; those names are aliases with the same value, so what one screen writes the others read.
 */
public final class AppConstants {

    /**
     * Host and port of the back end (a setting; the loopback replacement server by default).
     */
    public static final String SERVER = "127.0.0.1:8866";
    /**
     * Retrofit base URL; it must end with "/".
     */
    public static final String baseUrl = "http://" + SERVER + "/";
    public static final String BASE_URL = baseUrl;
    public static final String WEATHER_URL = "http://" + SERVER + "/v3/weather/now.json";
    /**
     * The WebSocket address; the login token is appended to it.
     */
    public static final String SOCKET_URL = "ws://" + SERVER + "/zhyl/websocket/";

    // 登录凭证
    public static final String TOKEN = "token";
    public static final String KEY_TOKEN = TOKEN;
    public static final String TOKEN_KEY = TOKEN;
    public static final String tokenKey = TOKEN;
    public static final String USER_TOKEN = TOKEN;

    // 老人年龄 (int)
    public static final String OLD_AGE = "oldAge";
    public static final String KEY_AGE = OLD_AGE;
    public static final String USER_CREDIT_SCORE = OLD_AGE;

    // 头像地址
    public static final String HEAD_IMAGE = "headImage";
    public static final String AVATAR_URL = HEAD_IMAGE;

    // 登录账号
    public static final String LOGIN_ACCOUNT = "loginAccount";
    public static final String IDENTITY = LOGIN_ACCOUNT;

    // 切换账号前的原账号
    public static final String PRE_ACCOUNT = "preAccount";
    public static final String ORIGINAL_ACCOUNT = PRE_ACCOUNT;

    // 用户类型
    public static final String YYLX = "yylx";
    public static final String USER_TYPE = YYLX;

    public static final String USER_NAME = "userName";
    public static final String STID = "stid";
    public static final String PASSWORD = "password";
    public static final String PUBLIC_KEY = "publicKey";
    /**
     * Any non-empty value means the privacy terms were accepted.
     */
    public static final String PRIVACY_AGREED = "privacyAgreed";
    public static final String TEMP_CACHE = "tempCache";

    private AppConstants() {
    }
}
