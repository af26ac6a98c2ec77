/*
 * Checks the profile tab and the user info screen against the backend: name, department and bound
 * phone for two users, and the gallery avatar flow. The avatar case writes a large one-colour PNG
 * and hands it back as the pick result. It waits for the upload toast, then downloads the URL that
 * UserPrefs stored and checks the image is smaller but the same colour. A text file picked instead
 * must give the upload-failed toast.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real pixel data to Bitmap compress, decode and getPixel, which the
 * size and colour checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends ServerCase {

	private static Activity openMe() {
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The name view fills only when the profile reply arrives, so openMe waits for it to have
		// text.
		AppRunner.idleUntil(() -> text(me, R.id.name_tv).length() > 0);
		return me;
	}

	@Test
	public void meTabShowsTheProfileAndWhetherAPhoneIsBound() {
		signIn("zhangsan", "123456");
		Activity me = openMe();
		assertEquals("zhangsan", text(me, R.id.name_tv));
		assertEquals("综合管理部", text(me, R.id.depart_tv));
		assertEquals("13800000001", text(me, R.id.isbind_tv));

		click(me, R.id.user_rl);
		Activity info = AppRunner.follow(me);
		assertEquals("男", text(info, R.id.sex_tv));
		assertEquals("科员", text(info, R.id.rank_tv));
		assertEquals("1990-05-12", text(info, R.id.birth_tv));

		// UserPrefs is cleared before the second sign-in, so the first user's stored data does not
		// carry over. The second user has no phone and shows 未绑定.
		UserPrefs.clear();
		signIn("lisi", "123456");
		assertEquals("未绑定", text(openMe(), R.id.isbind_tv));
	}

	/** Picks the file from the gallery as the new avatar. */
	private static void pick(Activity info, File file) {
		click(info, R.id.avatar_rl);
		// The avatar row opens a popup, and its album button starts an ACTION_PICK for a result.
		// The shadow then answers that request with RESULT_OK and the file's URI.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.album_btn).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void avatarFromTheGalleryIsShrunkUploadedAndServedBack() throws Exception {
		signIn("zhangsan", "123456");
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		File photo = File.createTempFile("photo", ".png");
		// At 1200 by 1600 in one colour, a downloaded width under 1200 shows the upload was scaled
		// down, and any pixel can be used for the colour check.
		Bitmap picture = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] original = Files.readAllBytes(photo.toPath());
		pick(info, photo);
		AppRunner.idleUntil(() -> " 上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
		// The picked file must still be byte-for-byte the same after the shrink and upload.
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));

		Activity me = openMe();
		// The stored avatar URL changes only after the profile reply, so the test waits until it
		// points at the local server before fetching it.
		AppRunner.idleUntil(() -> UserPrefs.getUserAvatar().startsWith("http://127.0.0.1"));
		byte[] served;
		try (InputStream in = new URL(UserPrefs.getUserAvatar()).openStream()) {
			served = in.readAllBytes();
		}
		Bitmap avatar = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertTrue(avatar.getWidth() < 1200);
		int pixel = avatar.getPixel(10, 10);
		// Each channel is allowed to differ by under 8 from 200 and 40, so small shifts from
		// scaling or re-encoding do not fail the test.
		assertTrue(Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 40) < 8);
		assertTrue(me.findViewById(R.id.avatar_iv) != null);
	}

	@Test
	public void pickedFileThatIsNoPictureSaysTheUploadFailed() throws Exception {
		// There is no sign-in and no idling: the failure toast must already be the latest one once
		// the result is received.
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		File notes = File.createTempFile("notes", ".txt");
		Files.write(notes.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
		pick(info, notes);
		assertEquals(info.getString(R.string.uploadfailed), ShadowToast.getTextOfLatestToast());
	}
}
