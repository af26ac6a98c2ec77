/*
 * Shows the outcome of a finished exercise from the ExerciseResult passed in the intent under
 * "model". It fills a correct-rate ring, count and time labels, a two-layer progress bar and a
 * grid of numbered answer cards. initWrongList must run before any view reads the result, since it
 * replaces the result field and collects the wrong answers. The analysis link and each wrong card
 * send those answers to AnswerMistakes; a correct card opens its URL in WebviewActivity. The
 * title-bar back button, the continue link and the hardware back key each stop the duration
 * service, post the quit duration and finish.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.ToastHelper;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.model.ExerciseResult;
import com.torreto.lianxue.model.MistakeItem;
import com.torreto.lianxue.view.GridViewInScroll;
import com.torreto.lianxue.view.RoundProgressBar;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 答题结束结果界面
 * 
 */
public class AnswerFinish extends BaseActivity {
	ImageButton backButton;
	TextView wrongAnalysisView;
	RoundProgressBar progressBar;
	TextView percentView;
	TextView processView;
	TextView countView;
	TextView timeView;
	ProgressBar progressBarHorizontal;
	TextView addProgressView;
	TextView continueView;
	GridViewInScroll gridView;
	ResultGridAdapter resultAdapter;
	/**
	 * This default instance is replaced by initWrongList before any view reads it.
	 */
	ExerciseResult result = new ExerciseResult();
	/**
	 * Holds only the incorrectly answered items, in question order; an item's index plus one is
	 * its page code for AnswerMistakes.
	 */
	List<MistakeItem> wrongList = new ArrayList<MistakeItem>();
	private Handler handler;
	AlertDialog dialog;
	WaitingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and the layout because later steps read result and wrongList;
		// a missing "model" extra leaves result null, and the first getQuestions call throws.
		initWrongList();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answerfinish);
		loadingDialog = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ap.stopDurationService(AnswerFinish.this);
				Ap.postQuitDuration();
				finish();
			}
		});

		wrongAnalysisView = (TextView) findViewById(R.id.wronganaly_tv);
		continueView = (TextView) findViewById(R.id.continue_tv);
		progressBar = (RoundProgressBar) findViewById(R.id.rp_bar);
		percentView = (TextView) findViewById(R.id.headpercent_tv);
		processView = (TextView) findViewById(R.id.process_tv);
		countView = (TextView) findViewById(R.id.count_tv);
		timeView = (TextView) findViewById(R.id.time_tv);
		progressBarHorizontal = (ProgressBar) findViewById(R.id.my_progress);
		addProgressView = (TextView) findViewById(R.id.addprogress_tv);
		gridView = (GridViewInScroll) findViewById(R.id.gridview);

		// With a max of 1, the rate, a fraction such as 0.8 that formatPercent shows as 80%, fills
		// the ring in proportion.
		progressBar.setMax(1);
		progressBar.setProgress(result.getCorrectRate());
		percentView.setText(formatPercent(result.getCorrectRate()));
		// The gain is end minus start progress; e.g. 0.30 to 0.45 is shown as 15%.
		processView.setText("本次答题正确率 " + formatPercent(result.getCorrectRate()) + "，课程完成度增加 "
				+ formatPercent(result.getEndProgress() - result.getStartProgress()) + "。");
		// The split "<br/" + ">" pieces join into one line break, so the question count sits above
		// its label.
		String countHtml = "<font color='#A11F38'>" + "<big>"
				+ result.getQuestions().size() + "题" + "</font>" + "</big>" + "<br/"
				+ ">" + "完成题目";
		countView.setText(Html.fromHtml(countHtml));

		String timeHtml = "<big>" + Ap.formatDuration(result.getDuration())
				+ "</big>" + "<br/" + ">" + "答题用时";
		timeView.setText(Html.fromHtml(timeHtml));

		// The bar takes whole percents: "45%" (or "45 %", "%45" in other locales) keeps only its
		// digits and parses to 45. Any failure is only logged and leaves the bars and the
		// added-progress text unset.
		try {
			String progress = formatPercent(result.getStartProgress());
			String secondaryProgress = formatPercent(result.getEndProgress());

			if (progress.contains("%")) {
				progress = progress.replaceAll("[^0-9]", "");
			}
			if (secondaryProgress.contains("%")) {
				secondaryProgress = secondaryProgress.replaceAll("[^0-9]", "");
			}
			progressBarHorizontal.setProgress(Integer.parseInt(progress));
			progressBarHorizontal
					.setSecondaryProgress(Integer.parseInt(secondaryProgress));
			addProgressView.setText("+"
					+ formatPercent((result.getEndProgress() - result.getStartProgress())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The grid gets every question, right or wrong, so card n is question n.
		resultAdapter = new ResultGridAdapter(this, result.getQuestions());
		gridView.setAdapter(resultAdapter);

		wrongAnalysisView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast holds because wrongList is an ArrayList.
				if (wrongList.size() > 0) {
					startActivity(new Intent(AnswerFinish.this,
							AnswerMistakes.class).putExtra("list",
							(Serializable) wrongList));
				} else {
					ToastHelper.show("您全部答对了！");
				}
			}
		});

		continueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ap.stopDurationService(AnswerFinish.this);
				Ap.postQuitDuration();
				finish();
			}
		});

		handler = new ResultHandler(Looper.getMainLooper());
	}

	/** 答题结果Adapter */
	public class ResultGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<MistakeItem> questions;

		public ResultGridAdapter(Context context, List<MistakeItem> questions) {
			this.questions = questions;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return questions.size();
		}

		public Object getItem(int position) {
			return questions.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored: each call inflates a fresh card, and v stays null only if
			// the inflater is null.
			View v = null;
			if (inflater != null) {
				v = inflater.inflate(R.layout.wrongquecard_item, null);
				TextView item = (TextView) v.findViewById(R.id.tv);
				item.setText(String.valueOf(position + 1));
				if (questions.get(position).isCorrect()) {
					item.setBackgroundResource(R.drawable.circle_blue);
				} else {
					item.setBackgroundResource(R.drawable.circle_wrongred);
				}
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A wrong card opens the mistake pager at its place among the wrong
						// answers; e.g. if questions 2 and 5 are wrong, tapping card 5 passes page
						// code 2.
						if (!questions.get(position).isCorrect()) {
							startActivity(new Intent(AnswerFinish.this,
									AnswerMistakes.class).putExtra("list",
									(Serializable) wrongList).putExtra(
									"pagecode",
									getPageCode(questions.get(position).getId())));
						} else {
							startActivity(new Intent(AnswerFinish.this,
									WebviewActivity.class).putExtra("title",
									"答题详情").putExtra("url",
									questions.get(position).getUrl()));
						}
					}
				});
			}
			return v;
		}
	}

	/**
	 * 获取错题位置
	 */
	private int getPageCode(int questionId) {
		// Returns the one-based index of the id in wrongList, or 0 when it is absent; the loop
		// never stops early, so with duplicate ids the last match wins.
		int code = 0;
		for (int i = 0; i < wrongList.size(); i++) {
			if (questionId == wrongList.get(i).getId()) {
				code = i + 1;
			}
		}
		return code;
	}

	/**
	 * 提示对话框
	 */
	private void showMessageDialog(String content, final boolean isHaveCancel) {
		// Returns early while finishing, so no dialog is attached to a window that is closing.
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		((TextView) window.findViewById(R.id.content_tv)).setText(content);
		Button confirm = (Button) window.findViewById(R.id.confirm_btn);
		Button cancel = (Button) window.findViewById(R.id.cancle_btn);
		// The variant with cancel is the network prompt, whose confirm opens network settings; the
		// other shows only a single confirm button that dismisses the dialog.
		if (isHaveCancel) {
			cancel.setVisibility(View.VISIBLE);
			confirm.setText("设置网络");
		} else {
			cancel.setVisibility(View.GONE);
			confirm.setText("确认");
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHaveCancel) {
					dialog.dismiss();
					Ap.openNetworkSettings(AnswerFinish.this);
				} else {
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Handles messages on the main looper: what 1 carries a JSON reply string, and what 9 only
	 * shows the data-error text.
	 */
	class ResultHandler extends Handler {
		public ResultHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Map map = null;
			switch (msg.what) {
			case 1:
				try {
					map = Ap.parseJsonToMap(msg.obj.toString());
					// A result of 0 means the value is parsed as a JSON object and then dropped.
					// Any other result shows the server's message, and a missing "message" key
					// throws in toString so the catch shows the generic data-error text. A missing
					// "result" also throws on unboxing and lands in the catch.
					if ((Integer) map.get("result") == 0) {
						new JSONObject(map.get("value").toString());

					} else {
						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message")
									.toString(), false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 答题百分比格式化
	 */
	private String formatPercent(Double percent) {
		// Uses the default locale's whole-percent format, e.g. 0.456 gives "46%"; a null input
		// throws inside format and the method returns "".
		String result = "";
		try {
			NumberFormat format = NumberFormat.getPercentInstance();
			result = format.format(percent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same cleanup as the back and continue buttons, so leaving by any route ends
		// duration tracking.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Ap.stopDurationService(this);
			Ap.postQuitDuration();
			AnswerFinish.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initWrongList() {
		result = (ExerciseResult) getIntent().getSerializableExtra("model");
		// Keeps question order, so index i of wrongList matches page i + 1 in getPageCode.
		for (int i = 0; i < result.getQuestions().size(); i++) {
			if (!result.getQuestions().get(i).isCorrect()) {
				wrongList.add(result.getQuestions().get(i));
			}
		}
	}

}
