/*
 * Exercises password reset, password change and phone binding against the test server. requestCode
 * types a phone, asks for a code and waits until the server has issued one. submit then fills in
 * the code and the new password twice before confirming, so each reset attempt is these two calls
 * in order. Tests read the issued code through server.captchaFor. Each test ends by signing in
 * with the password that must now hold, which proves the server's state changed or stayed.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends ServerCase {

	private Activity requestCode(String phone) {
		Activity forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		type(forgot, R.id.phoneno_et, phone);
		click(forgot, R.id.getcaptcha_btn);
		// The code is sent asynchronously, so the test must wait here; reading captchaFor earlier
		// could give null.
		AppRunner.idleUntil(() -> server.captchaFor(phone) != null);
		return forgot;
	}

	private static void submit(Activity forgot, String captcha, String password) {
		type(forgot, R.id.captcha_et, captcha);
		type(forgot, R.id.pass_et, password);
		type(forgot, R.id.pass_confirm_et, password);
		click(forgot, R.id.confirm_btn);
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeSentToThePhone() {
		Activity forgot = requestCode("13800000001");
		submit(forgot, server.captchaFor("13800000001"), "newpass1");
		AppRunner.idleUntil(forgot::isFinishing);
		assertEquals(" 新密码设置成功! ", ShadowToast.getTextOfLatestToast());
		signIn("zhangsan", "newpass1");
	}

	@Test
	public void resetRefusesAWrongCodeAndAPhoneOfNoAccount() {
		Activity forgot = requestCode("13800000001");
		String code = server.captchaFor("13800000001");
		// "111111" is sent only when the real code is "000000", and "000000" otherwise, so the
		// submitted code is wrong whatever the server issued.
		submit(forgot, code.equals("000000") ? "111111" : "000000", "newpass1");
		assertEquals("验证码错误", dialogText());
		clickDialog(R.id.confirm_btn);

		// A phone bound to no account still gets a code, so the refusal comes at the reset step,
		// and the screen must stay open for another try.
		Activity stranger = requestCode("13900000009");
		submit(stranger, server.captchaFor("13900000009"), "newpass1");
		assertEquals("该手机号未绑定账号", dialogText());
		assertFalse(stranger.isFinishing());
		signIn("zhangsan", "123456");
	}

	/** Runs the main looper a while longer, so that a reply already on its way is handled. */
	private static void settle() {
		// The deadline is wall-clock time, one second from now; idleUntil keeps the looper running
		// until it has passed.
		long end = System.currentTimeMillis() + 1000;
		AppRunner.idleUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void replyAfterLeavingTheResetOrBindScreenShowsNoDialog() {
		ForgotPassword forgot = (ForgotPassword) requestCode("13800000001");
		String code = server.captchaFor("13800000001");
		submit(forgot, code.equals("000000") ? "111111" : "000000", "newpass1");
		// The dialogs are counted before the screen finishes and again after the loading dialog is
		// ready and the looper has settled. Equal counts show that the late refusal added no
		// dialog to a finished screen.
		int shown = ShadowDialog.getShownDialogs().size();
		forgot.finish();
		AppRunner.idleUntil(forgot.loadingDialog::isReady);
		settle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		signIn("lisi", "123456");
		BindPhone bind = Robolectric.buildActivity(BindPhone.class).setup().get();
		type(bind, R.id.et_bindnumber, "13700000002");
		click(bind, R.id.getcaptcha_btn);
		AppRunner.idleUntil(() -> server.captchaFor("13700000002") != null);
		code = server.captchaFor("13700000002");
		type(bind, R.id.et_checknumber, code.equals("000000") ? "111111" : "000000");
		click(bind, R.id.confirm_btn);
		// The same check is repeated for the bind screen, whose wrong code is chosen the same way.
		shown = ShadowDialog.getShownDialogs().size();
		bind.finish();
		AppRunner.idleUntil(bind.loadingDialog::isReady);
		settle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void changedPasswordSignsInAgain() {
		signIn("zhangsan", "123456");
		Activity change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		type(change, R.id.oldpass_et, "wrong1");
		type(change, R.id.newpass_et, "secret9");
		type(change, R.id.newpass_confirm_et, "secret9");
		click(change, R.id.confirm_btn);
		assertEquals("原密码不正确", dialogText());
		clickDialog(R.id.confirm_btn);

		type(change, R.id.oldpass_et, "123456");
		click(change, R.id.confirm_btn);
		// After the correct old password, confirming the success dialog must sign the user out,
		// finish the screen and start login. The last sign-in then proves the new password took
		// effect on the server.
		assertEquals(change.getString(R.string.confirm_passchangesuccess), dialogText());
		clickDialog(R.id.confirm_btn);
		assertFalse(UserPrefs.isLoggedIn());
		assertTrue(change.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		signIn("zhangsan", "secret9");
	}

	@Test
	public void boundPhoneSignsInAgain() {
		signIn("lisi", "123456");
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		Activity bind = Robolectric.buildActivity(BindPhone.class).setup().get();
		type(bind, R.id.et_bindnumber, "13700000002");
		click(bind, R.id.getcaptcha_btn);
		AppRunner.idleUntil(() -> server.captchaFor("13700000002") != null);
		type(bind, R.id.et_checknumber, server.captchaFor("13700000002"));
		click(bind, R.id.confirm_btn);
		assertEquals("绑定成功，请使用新的手机号重新登录！", dialogText());
		clickDialog(R.id.confirm_btn);
		// Binding must also finish the profile screen that was opened separately, and login must
		// then accept the new phone number as the user name.
		assertTrue(me.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		signIn("13700000002", "123456");
	}
}
