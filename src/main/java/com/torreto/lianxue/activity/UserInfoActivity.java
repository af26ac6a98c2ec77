/*
 * Shows the user's profile fields from UserPrefs and lets the user replace the avatar with a
 * camera shot or an album image. The photoPath field carries the image through the whole flow:
 * startCapture sets it before the camera opens, onActivityResult sets it for album picks,
 * compressAndUpload replaces it with a shrunken JPEG copy, and uploadPhoto reads it on a worker
 * thread. The worker reports to UploadHandler on the main looper with code 1 for success or 8 for
 * failure. On success the handler shows that same path and stores it as the avatar.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.application.ToastHelper;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.CircularImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 用户信息
 * 
 */
public class UserInfoActivity extends BaseActivity {

	ImageButton backButton;

	RelativeLayout avatarLayout;
	CircularImage avatarView;
	TextView nameText, sexText, rankText, departText, birthText;

	WaitingDialog loadingDialog;

	private Handler uploadHandler;

	public static final int REQUEST_PICK = 2001;
	public static final int REQUEST_CAPTURE = 2002;

	/**
	 * Each directory constant ends with a slash and builds on the one before, giving <external
	 * storage>/lianxue/Caches/Images/capture/ for CAPTURE_DIR, so a file name can be appended
	 * directly.
	 */
	public static final String ROOT_DIR = String.format("%1$s/lianxue/", Environment.getExternalStorageDirectory().getPath());
	public static final String CACHE_DIR = String.format("%1$sCaches/", ROOT_DIR);
	public static final String IMAGE_DIR = String.format("%1$sImages/", CACHE_DIR);
	public static final String CAPTURE_DIR = String.format("%1$scapture/", IMAGE_DIR);

	public static final String IMAGE_PATH = IMAGE_DIR;

	/**
	 * Path of the image being handled. The result callback, the compressor, the upload thread and
	 * the handler each read or replace it in turn.
	 */
	private String photoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.userinfoactivity);

		loadingDialog = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		avatarLayout = (RelativeLayout) findViewById(R.id.avatar_rl);
		avatarView = (CircularImage) findViewById(R.id.avatar_iv);
		if (!"".equals(UserPrefs.getUserAvatar()))
			Glide.with(getApplicationContext()).load(UserPrefs.getUserAvatar()).into(avatarView);

		avatarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAvatarMenu();

			}
		});

		nameText = (TextView) findViewById(R.id.name_tv);
		sexText = (TextView) findViewById(R.id.sex_tv);
		rankText = (TextView) findViewById(R.id.rank_tv);
		departText = (TextView) findViewById(R.id.depart_tv);
		birthText = (TextView) findViewById(R.id.birth_tv);

		nameText.setText(UserPrefs.getUserName());
		sexText.setText(UserPrefs.getUserSex());
		rankText.setText(UserPrefs.getUserRank());
		departText.setText(UserPrefs.getUserDepart());
		birthText.setText(UserPrefs.getUserBirthday());

		// Bound to the main looper so the upload thread's messages run on the UI thread, where
		// toasts and the image view can be used.
		uploadHandler = new UploadHandler(Looper.getMainLooper());

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled camera or picker leaves photoPath and the avatar
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			// For a camera shot nothing is read from data; the image is at the photoPath that
			// startCapture chose before launching the camera.
			if (requestCode == REQUEST_PICK) {

				final Uri uri = data.getData();
				// A file: URI already holds the path; any other scheme is resolved through the
				// media store's DATA column. If the URI is null, photoPath keeps its earlier
				// value, and that value is what gets compressed.
				if (uri != null)
					if ("file".equals(uri.getScheme()))
						photoPath = uri.getEncodedPath();
					else
						photoPath = getPathFromUri(uri);
				compressAndUpload(photoPath);
			} else if (requestCode == REQUEST_CAPTURE)
				compressAndUpload(photoPath);

			break;
		}
	}

	/**
	 * Sends the image at photoPath on a new thread, and results come back only as Messages.
	 * Without a network it shows the dialog with the network-settings option instead.
	 */
	private void uploadPhoto() {

		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						String url = UserInfoActivity.this.getString(R.string.dataservice_post) + UserInfoActivity.this.getString(R.string.inter_uploadavatar);
						Map<String, String> params = new HashMap<String, String>();

						// The file at photoPath, by now the compressed copy, is decoded again and
						// converted with Ap.bitmapToBase64 for the "image" field.
						params.put("image", Ap.bitmapToBase64(loadBitmap(photoPath)));

						String response = Ap.postRequest(url, params, false, true);
						Log.e("uploadPhoto", "str======" + response);
						// The "" test comes first, so a null response reaches the second test
						// without throwing. Both cases send failure code 8.
						if ("".equals(response) || response == null) {

							loadingDialog.dismiss();
							// 8：上传失败
							Message msg = Message.obtain();
							msg.what = 8;
							msg.obj = "";
							uploadHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();

							// 1：上传成功
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							uploadHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("uploadPhoto", "异常==" + e.getLocalizedMessage());

						Message msg = Message.obtain();
						msg.what = 8;
						msg.obj = "";
						uploadHandler.sendMessage(msg);
					}

				}
			}).start();

		} else {

			showMessageDialog(getString(R.string.plzchecknet), true);
		}

	}

	public void compressAndUpload(String path) {

		// The screen size sets the target; an image no larger than the screen on both sides is
		// decoded at full size.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		float screenHeight = displayMetrics.heightPixels;
		float screenWidth = displayMetrics.widthPixels;

		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode allocates no pixels and returns null; it only
		// fills outWidth and outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		int sampleSize = 1;// sampleSize=1表示不缩放
		if (w <= screenWidth && h <= screenHeight) {
			sampleSize = 1;
		} else {
			double widthRatio = w / screenWidth;
			double heightRatio = h / screenHeight;

			double ratio = w >= h ? widthRatio : heightRatio; // 如果宽度大的话根据宽度固定大小缩放
			// Rounds the shrink ratio up to a power of two. Example: a 3000x4000 photo on a
			// 1080x1920 screen has w < h, so ratio = 4000/1920 ≈ 2.08, log2 ≈ 1.06, ceil gives 2
			// and sampleSize = 4, which decodes at 750x1000.
			sampleSize = (int) Math.pow(2.0, Math.ceil(Math.log(ratio) / Math.log(2.0)));
		}
		newOpts.inSampleSize = sampleSize;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(path, newOpts);
		// A file that cannot be decoded leaves bitmap null; the user sees the failure toast and
		// nothing is uploaded.
		if (bitmap == null) {
			Toast.makeText(this, getString(R.string.uploadfailed), Toast.LENGTH_SHORT).show();
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		System.out.println(baos.toByteArray().length);
		// 2400 * 192.0 is 460800 bytes, which is 450 KiB. Each pass encodes at the current quality
		// and then lowers it by 20, so after the first encode the passes run at 100, 80, 60 and so
		// on until the output fits.
		while (baos.toByteArray().length > 2400 * 192.0) { // 循环判断如果压缩后图片是否大于450kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 20;// 每次都减少20

			System.out.println(baos.toByteArray().length);
		}

		try {
			File f = new File(Ap.storageDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			// Writes a new file in Ap.storageDir and points the photoPath field at it, because
			// uploadPhoto reads photoPath. The picked or captured original is left as it is.
			photoPath = Ap.storageDir + createTimeStamp() + ".jpg";
			baos.writeTo(new FileOutputStream(photoPath));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.flush();
				baos.close();
				// uploadPhoto is called from the finally block, so it runs after the streams close
				// whether or not writing the file succeeded.
				uploadPhoto();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens a popup at the bottom with a camera button and an album button; each starts its
	 * activity and then closes the popup. The popup's own background is black at alpha 0xB0 out of
	 * 0xFF.
	 */
	private void showAvatarMenu() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popwindowlayout, null);
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));// 设置弹出窗体的背景
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.showAtLocation((View) findViewById(R.id.avatar_iv), Gravity.BOTTOM, 0, 0);
		Button btnCapture = (Button) layout.findViewById(R.id.capture_btn);
		btnCapture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCapture(REQUEST_CAPTURE);
				popupWindow.dismiss();
			}
		});
		Button btnAlbum = (Button) layout.findViewById(R.id.album_btn);
		btnAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickAlbum(REQUEST_PICK);
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});

	}

	/**
	 * Chooses a new timestamped file under CAPTURE_DIR, stores it in photoPath and passes it to
	 * the camera as EXTRA_OUTPUT, so the image is written there. onActivityResult later compresses
	 * that same path.
	 */
	public String startCapture(int requestCode) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ensureDirectory(CAPTURE_DIR);
		photoPath = String.format("%1$s%2$s.jpg", CAPTURE_DIR, createTimeStamp());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, requestCode);
		Log.e("", "path======" + photoPath);
		return photoPath;

	}

	public void pickAlbum(final int requestCode) {
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * Makes sure dir is a directory. An existing directory is left as is, a plain file at that
	 * path is deleted first, and mkdirs then creates it along with any missing parents.
	 */
	public static void ensureDirectory(final String dir) {
		final File f = new File(dir);
		if (f.exists()) {
			if (f.isDirectory())
				return;
			f.delete();
		}
		f.mkdirs();
	}

	public static String createTimeStamp() {
		// hh is the 12-hour field, so 1 AM and 1 PM give the same digits. SS prints milliseconds
		// padded to at least two digits.
		return (new SimpleDateFormat("yyyyMMddhhmmssSS", Locale.getDefault())).format(new Date());
	}

	/**
	 * Reads the media store's DATA column for a content URI and returns the first row's value, or
	 * null when no row comes back.
	 */
	public String getPathFromUri(Uri uri) {
		final String[] columns = { MediaStore.Images.Media.DATA };
		final Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
		String filepath = null;
		if (cursor.moveToFirst()) {
			final int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			filepath = cursor.getString(pathIndex);
		}
		cursor.close();
		return filepath;
	}

	/**
	 * Returns null when the file is missing, after logging; a file that exists but cannot be
	 * decoded also yields null.
	 */
	public static Bitmap loadBitmap(final String path) {
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("", "e======" + e.getLocalizedMessage());
			Log.e("", "e======" + e.getMessage());
		}

		return bm;
	}

	AlertDialog dialog;

	/**
	 * The dialog is shown before its window content is replaced with the messagedialog layout, and
	 * the buttons are found in that layout. With needSetting, confirm opens network settings and
	 * cancel is visible; without it only confirm shows, and it just closes the dialog.
	 */
	private void showMessageDialog(String message, final boolean needSetting) {

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);

		TextView contentView = (TextView) window.findViewById(R.id.content_tv);
		contentView.setText(message);
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) window.findViewById(R.id.cancle_btn);

		if (needSetting) {
			cancelBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		} else {
			cancelBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needSetting) {
					dialog.dismiss();
					Ap.openNetworkSettings(UserInfoActivity.this);
				} else
					dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

	}

	class UploadHandler extends Handler {

		public UploadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Code 1 does not read the server response. It shows photoPath, the local compressed
			// file, and saves it as the avatar.
			switch (msg.what) {
			case 1:
				ToastHelper.show("上传成功");
				Glide.with(getApplicationContext()).load(photoPath).dontAnimate().into(avatarView);
				UserPrefs.setUserAvatar(photoPath);
				break;
			case 8:
				Toast.makeText(UserInfoActivity.this, getString(R.string.uploadfailed), Toast.LENGTH_SHORT).show();
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}

}
