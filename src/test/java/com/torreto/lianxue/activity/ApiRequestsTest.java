/*
 * Calls the login and news-list requests directly and waits on the looper until each callback
 * completes. Outcome records which path a reply took: a value on success, or the response itself
 * when the server refuses the request.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torreto.callback.model.ObjectCallback;
import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.api.ApiRequests;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.NewsItem;
import com.torreto.lianxue.model.UserInfo;
import com.torreto.lianxue.model.response.LoginResponse;
import com.torreto.lianxue.model.response.NewsListResponse;

import java.util.List;

import org.junit.Test;

public class ApiRequestsTest extends ServerCase {

	/** Records which of the callback's paths an answer took. */
	static class Outcome<T extends com.torreto.callback.model.ResponseModel, V> extends ObjectCallback<T, V> {
		V value;
		T failed;
		Exception error;
		boolean done;

		@Override
		public void onValueReady(T response, V data) {
			value = data;
		}

		@Override
		public void onUnsuccessful(T response) {
			failed = response;
		}

		@Override
		public void onFailure(int type, Exception e) {
			error = e;
		}

		@Override
		protected void onComplete() {
			done = true;
		}
	}

	@Test
	public void signInAndTheNewsListGoThroughTheCallbacks() {
		// The empty braces make an anonymous subclass, which keeps LoginResponse and UserInfo as
		// its superclass's type arguments at run time.
		Outcome<LoginResponse, UserInfo> login = new Outcome<LoginResponse, UserInfo>() {
		};
		// The password is sent after hashing with Ap.sha1.
		ApiRequests.LoginRequest.login("zhangsan", Ap.sha1("123456"), login);
		AppRunner.idleUntil(() -> login.done);
		assertEquals(1, login.value.getId());
		assertTrue(login.value.getTicket().length() > 0);

		Outcome<NewsListResponse, List<NewsItem>> news = new Outcome<NewsListResponse, List<NewsItem>>() {
		};
		ApiRequests.NewsListRequest.fetchNewsList(20, news);
		AppRunner.idleUntil(() -> news.done);
		// Asking for 20 items returns 11 here.
		assertEquals(11, news.value.size());
		assertEquals("季度廉政工作例会召开", news.value.get(2).getTitle());
		assertEquals(23, news.value.get(2).getId());

		Outcome<LoginResponse, UserInfo> wrong = new Outcome<LoginResponse, UserInfo>() {
		};
		// A wrong password takes the unsuccessful path: no value, result code 1 and the server's
		// message.
		ApiRequests.LoginRequest.login("zhangsan", Ap.sha1("654321"), wrong);
		AppRunner.idleUntil(() -> wrong.done);
		assertNull(wrong.value);
		assertEquals(1, wrong.failed.getCode());
		assertEquals("用户名或密码错误", wrong.failed.getMessage());
	}
}
