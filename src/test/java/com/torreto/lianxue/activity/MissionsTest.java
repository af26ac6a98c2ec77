/*
 * Exercises the mission flow: the mission list, a mission's stage grid, the web game page whose
 * JsBridge reports right and wrong counts, and the result screen with its stars and retry or next
 * buttons. The helpers chain these screens. openStages clicks a mission row and builds
 * Mission_List from the started intent. finish calls the bridge and follows to the result, and
 * play does the same after first following into the game. Other cases serve a generated 22-mission
 * data file to test paging, stop the server to force failures, or answer every call with an empty
 * object.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.view.AutoListView;
import com.torreto.lianxue.view.GridViewInScroll;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

public class MissionsTest extends ServerCase {

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		AppRunner.collectTexts(view, out);
		return out;
	}

	/** Mission_Main once its first page shows. */
	private static Activity openMissions() {
		Activity main = Robolectric.buildActivity(Mission_Main.class).setup().get();
		// The rows come from the server reply, so the helper waits until the second mission's name
		// is among the window's texts.
		AppRunner.idleUntil(() -> texts(main.getWindow().getDecorView()).contains("保密常识闯关"));
		return main;
	}

	/** The stage grid of the mission in Mission_Main's row, once it shows that many stages. */
	private static ActivityController<Mission_List> openStages(Activity main, int row, int stages) {
		AutoListView list = main.findViewById(R.id.lstv);
		// performItemClick takes adapter positions, which count header rows, so the mission index
		// is offset by the header count.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		// The result is kept as a controller so the test can later pause and resume Mission_List
		// and see its grid updated.
		ActivityController<Mission_List> controller = Robolectric.buildActivity(Mission_List.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AppRunner.idleUntil(() -> grid(controller.get()).getChildCount() == stages);
		return controller;
	}

	private static GridViewInScroll grid(Activity stages) {
		return stages.findViewById(R.id.gridview);
	}

	/** Plays the page's part in the stage game the screen opened, and opens the result it leads to. */
	private static Activity play(Activity from, int right, int wrong) {
		return finish(next(from), right, wrong);
	}

	private static Activity finish(Activity game, int right, int wrong) {
		WebView webView = game.findViewById(R.id.webview);
		((WebviewActivity.JsBridge) shadowOf(webView).getJavascriptInterface("JsBridge")).onStageFinish(right, wrong);
		return next(game);
	}

	/** A copy of the seed data with twenty more missions, 22 in all. */
	private static String twentyTwoMissions() throws IOException {
		// Reads the data file the server uses, then copies the second game 20 times with ids 3 to
		// 22 and names 任务3 to 任务22. That gives 22 missions in a temporary file.
		JsonObject data = new Gson().fromJson(Files.readString(Paths.get(BackendServer.DATA_FILE)), JsonObject.class);
		JsonArray games = data.getAsJsonArray("games");
		for (int id = 3; id <= 22; id++) {
			JsonObject game = games.get(1).getAsJsonObject().deepCopy();
			game.addProperty("id", id);
			game.addProperty("name", "任务" + id);
			games.add(game);
		}
		File file = File.createTempFile("data", ".json");
		Files.writeString(file.toPath(), data.toString());
		return file.getPath();
	}

	private static int shown(Activity activity, int id) {
		// Returns the drawable resource the image view was set from, so star images can be
		// compared as resource ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aStagePlayedFromTheMissionListShowsItsStarsAndOpensTheNext() throws Exception {
		signIn("zhangsan", "123456");
		Activity main = openMissions();
		List<String> rows = texts(main.getWindow().getDecorView());
		// The two texts after a mission's name are its progress and its button label. Three stages
		// at three stars each give 9, so a first stage cleared with three stars later reads 3/9.
		assertEquals("0/9", rows.get(rows.indexOf("廉洁从业知识闯关") + 1));
		assertEquals("开始闯关", rows.get(rows.indexOf("廉洁从业知识闯关") + 2));

		ActivityController<Mission_List> controller = openStages(main, 0, 3);
		Activity stages = controller.get();
		View second = grid(stages).getChildAt(1);
		// The second stage starts locked. Clicking it only animates the lock icon and starts no
		// activity.
		assertEquals(View.VISIBLE, second.findViewById(R.id.lock_iv).getVisibility());
		second.performClick();
		assertTrue(second.findViewById(R.id.lock_iv).getAnimation() != null);
		assertNull(shadowOf(stages).getNextStartedActivity());

		grid(stages).getChildAt(0).performClick();
		Activity game = next(stages);
		String url = game.getIntent().getStringExtra("url");
		assertEquals(url, shadowOf((WebView) game.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("第一关 廉洁准则", ((TextView) game.findViewById(R.id.title_tv)).getText().toString());
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("收到业务往来单位赠送的购物卡") && page.contains("JsBridge.onStageFinish(right, wrong)"));

		// 2 right out of 3 earns two stars and hides the next button. After a retry, 3 out of 3
		// earns three stars, hides retry and shows next.
		Activity result = finish(game, 2, 1);
		assertEquals(R.drawable.guankaresult_star_two, shown(result, R.id.stars_iv));
		assertEquals(View.GONE, result.findViewById(R.id.tonext_btn).getVisibility());
		click(result, R.id.rechallenge_btn);
		result = play(result, 3, 0);
		assertEquals(R.drawable.guankaresult_star_three, shown(result, R.id.stars_iv));
		assertEquals(View.GONE, result.findViewById(R.id.rechallenge_btn).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.tonext_btn).getVisibility());
		click(result, R.id.im_titlebar_left);

		// Pausing and resuming brings back an updated grid: two attempts, three stars on the first
		// stage and the second stage unlocked. Clicking the finished stage then only shows a
		// dialog.
		controller.pause().resume();
		AppRunner.idleUntil(() -> texts(grid(stages)).contains("挑战次数: 2次"));
		assertEquals(R.drawable.guanka_tristars, shown((Activity) stages, R.id.star_iv));
		assertEquals(View.GONE, grid(stages).getChildAt(1).findViewById(R.id.lock_iv).getVisibility());
		grid(stages).getChildAt(0).performClick();
		assertEquals("该关卡已完成闯关", dialogText());

		rows = texts(openMissions().getWindow().getDecorView());
		assertEquals("3/9", rows.get(rows.indexOf("廉洁从业知识闯关") + 1));
		assertEquals("继续闯关", rows.get(rows.indexOf("廉洁从业知识闯关") + 2));
	}

	@Test
	public void starsGoByTheShareOfRightAndAllThreeStarStagesClearTheMission() {
		signIn("lisi", "123456");
		Activity stages = openStages(openMissions(), 1, 2).get();
		grid(stages).getChildAt(0).performClick();
		// 1 of 2 right earns one star and 2 of 2 earns three. The next button opens the second
		// stage, and with three stars on both stages the mission reads 6/6 and cleared.
		Activity result = play(stages, 1, 1);
		assertEquals(R.drawable.guankaresult_star_one, shown(result, R.id.stars_iv));
		click(result, R.id.rechallenge_btn);
		result = play(result, 2, 0);
		click(result, R.id.tonext_btn);
		result = play(result, 2, 0);
		assertEquals(R.drawable.guankaresult_star_three, shown(result, R.id.stars_iv));
		assertEquals(View.GONE, result.findViewById(R.id.tonext_btn).getVisibility());

		List<String> rows = texts(openMissions().getWindow().getDecorView());
		assertEquals("6/6", rows.get(rows.indexOf("保密常识闯关") + 1));
		assertEquals("已通关", rows.get(rows.indexOf("保密常识闯关") + 2));
	}

	@Test
	public void missionListLoadsTwentyAtATimeAndMoreOnScroll() throws Exception {
		server.stop();
		// The default server is replaced by one serving the 22-mission copy before signing in.
		server = BackendServer.start(postUrl(), twentyTwoMissions());
		signIn("zhangsan", "123456");

		Activity main = openMissions();
		AutoListView list = main.findViewById(R.id.lstv);
		// The count leaves out header and footer rows, so the first page holds 20 missions.
		// notifyLoad fetches the last two.
		assertEquals(20, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.notifyLoad();
		AppRunner.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 22);
		assertEquals("任务22", ((com.torreto.lianxue.model.Mission) list.getItemAtPosition(22)).getName());
	}

	@Test
	public void aFailedLoadMoreShowsOneErrorAndAfterARefreshTheListLoadsMoreAgain() throws Exception {
		String missions = twentyTwoMissions();
		server.stop();
		server = BackendServer.start(postUrl(), missions);
		signIn("zhangsan", "123456");
		Activity main = openMissions();
		AutoListView list = main.findViewById(R.id.lstv);

		// Stopping the server after the first page makes the load-more request fail, and exactly
		// one error dialog may show for it.
		server.stop();
		AppRunner.scrollToEnd(list);
		assertEquals(main.getString(R.string.backdataerror), dialogText());
		assertEquals(1, messageDialogs());
		clickDialog(R.id.confirm_btn);

		server = BackendServer.start(postUrl(), missions);
		signIn("zhangsan", "123456");
		// With a new server and a fresh sign-in, the refresh must clear the list's dataExhausted
		// flag before scrolling. While that flag is set, the test's scroll would not bring the
		// last two missions.
		list.notifyRefresh();
		AppRunner.idleUntil(() -> !(boolean) ReflectionHelpers.getField(list, "dataExhausted"));
		AppRunner.scrollToEnd(list);
		AppRunner.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 22);
	}

	@Test
	public void stagesLeftWhileLoadingShowNoErrorWhenTheRequestFails() throws Exception {
		// leaveWhileLoading gets a way to open the stage screen for mission 1 and a way to reach
		// its loadingDialog. No message dialog may be showing afterwards.
		leaveWhileLoading(() -> Robolectric.buildActivity(Mission_List.class,
				new Intent(RuntimeEnvironment.getApplication(), Mission_List.class).putExtra("id", 1)).setup().get(),
				stages -> stages.loadingDialog);
		assertEquals(0, messageDialogs());
	}

	@Test
	public void aStageReplyWithoutResultShowsTheDataError() throws Exception {
		// Every reply is an empty JSON object, so the stage reply lacks a result. The data error
		// must show when the stages open and again when retrying from a result screen.
		answerEveryCallWith("{}");
		Activity stages = Robolectric.buildActivity(Mission_List.class,
				new Intent(RuntimeEnvironment.getApplication(), Mission_List.class).putExtra("id", 1)).setup().get();
		assertEquals(stages.getString(R.string.backdataerror), dialogText());
		clickDialog(R.id.confirm_btn);

		Activity result = Robolectric.buildActivity(Mission_Result.class,
				new Intent(RuntimeEnvironment.getApplication(), Mission_Result.class).putExtra("thisid", 1).putExtra("rating", 2))
				.setup().get();
		click(result, R.id.rechallenge_btn);
		assertEquals(result.getString(R.string.backdataerror), dialogText());
	}
}
