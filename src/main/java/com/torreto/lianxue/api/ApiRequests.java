/*
 * Builds the service URLs once from string resources and sends two requests through HttpHelper: a
 * login that posts the user name and password with no session header, and a news-list fetch that
 * adds a Cookie header. Each request passes a body map, a header map and a typed ObjectCallback,
 * which receives the result. Ap.getAppContext() must already be usable when this class first
 * loads, because the static fields read resources at that moment.
 */
package com.torreto.lianxue.api;

import com.torreto.library.http.HttpHelper;
import com.torreto.callback.model.ObjectCallback;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.NewsItem;
import com.torreto.lianxue.model.UserInfo;
import com.torreto.lianxue.model.response.LoginResponse;
import com.torreto.lianxue.model.response.NewsListResponse;

import java.util.List;
import java.util.Map;

public class ApiRequests {

    /**
     * Resolved once at class load; the endpoint constants below are built from it, so it must stay
     * declared above them.
     */
    private static final String BASE_URL = Ap.getAppContext().getString(R.string.data_service_base);

    private static final String LOGIN_URL = buildUrl(BASE_URL, R.string.data_service_user_login);

    private static final String NEWS_LIST_URL = buildUrl(BASE_URL, R.string.data_service_news_list);

    /**
     * Plain concatenation with no separator inserted, so the base string and the path resource are
     * joined exactly as written.
     */
    private static String buildUrl(String url, int resId) {
        return new StringBuilder(url).append(Ap.getAppContext().getString(resId)).toString();
    }

    /**
     * Login passes false and the news list passes true; only the session variant puts a Cookie
     * entry into the header map.
     */
    private static Map<String, String> buildHeaders(boolean withSession) {
        HttpHelper.ParamsBuilder builder = HttpHelper.params();
        if (withSession) {
            builder.put("Cookie", "xxxxxxxxx");
        }
        return builder.build();
    }

    //登录
    public static class LoginRequest {

        public static void login(String name, String pwd, ObjectCallback<LoginResponse, UserInfo> callback) {
            HttpHelper.request(LOGIN_URL
                    , HttpHelper.params()
                            .put("user", name)
                            .put("password", pwd)
                            .build()
                    , buildHeaders(false)
                    , callback
            );
        }
    }

    //新闻列表
    public static class NewsListRequest {

        /**
         * skip goes into the parameters unchanged; no range check is made, so any int value is
         * sent as given.
         */
        public static void fetchNewsList(int skip, ObjectCallback<NewsListResponse, List<NewsItem>> callback) {
            HttpHelper.request(NEWS_LIST_URL
                    , HttpHelper.params()
                            .put("skip", skip)
                            .build()
                    , buildHeaders(true)
                    , callback
            );
        }

    }

}
