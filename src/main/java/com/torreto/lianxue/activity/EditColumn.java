/*
 * Lets the user choose and order columns using two grids, one for the selected list and one for
 * the unselected list, both passed in through the launching intent. Tapping a selected item's
 * delete icon moves it to the unselected list, and tapping an unselected item appends it to the
 * selected list; each move rebuilds both adapters. On back or close, the comma-joined selected ids
 * are compared with those captured at start, and only a difference sends the new ids in a
 * background POST. The reply returns through a main-looper handler, which on success sets the
 * result with both lists and finishes.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.Column;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditColumn extends BaseActivity {
	GridView downGrid,upGrid;
	ImageView backImage;
	WaitingDialog loadingDialog;
	AlertDialog messageDialog;
	SelectedAdapter selectedAdapter;
	UnselectedAdapter unselectedAdapter;
	/**
	 * Comma-joined ids of the selected columns as they were when the screen opened; compared with
	 * getSelectedIds() to decide whether anything must be saved.
	 */
	private String originalStr="";
	/**
	 * Bound to the main looper, so replies posted by the save thread are handled on the UI thread
	 * where dialogs and finish() run.
	 */
	private Handler saveResultHandler;
	List<Column> upcolumnList = new ArrayList<Column>();
	List<Column> downcolumnList = new ArrayList<Column>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so both lists are replaced by the intent's "selist" and
		// "unselist" extras before any view work; the empty lists from the field initialisers are
		// dropped here.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.editcolumn);
		loadingDialog = new WaitingDialog(this);
		upGrid = (GridView)findViewById(R.id.upgridview);
		downGrid = (GridView)findViewById(R.id.downgridview);
		backImage = (ImageView)findViewById(R.id.close_btn);
		
		backImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Compares id strings, so order counts: a selection 3,7,12 reordered to 3,12,7 is
				 // a change and gets saved.
				 if(!originalStr.equals(getSelectedIds())){
					 saveColumns();
				 }else{
					EditColumn.this.finish();
				 }
			}
		});
		
		// Builds the same string getSelectedIds() would return at this point, e.g. "3,7,12"; an
		// empty selection leaves it "".
		for(int i=0;i<upcolumnList.size();i++){
			if(i==0){
				originalStr = String.valueOf(upcolumnList.get(i).getId());
			}else{
				originalStr += ","+String.valueOf(upcolumnList.get(i).getId());
			}
		}
		refreshGrids();
		//获取Looper对象实例
		saveResultHandler = new SaveResultHandler(Looper.getMainLooper());
	}
	/**
	 * Makes fresh adapters over the current lists instead of notifying the old ones, so both grids
	 * redraw completely after every move.
	 */
	private void refreshGrids(){
		selectedAdapter = new SelectedAdapter(this, upcolumnList);
		upGrid.setAdapter(selectedAdapter);
		unselectedAdapter = new UnselectedAdapter(this, downcolumnList);
		downGrid.setAdapter(unselectedAdapter);
		
	}
	private void saveColumns(){
		// With no network nothing is sent, and a dialog offers to open the network settings
		// instead.
		if(Ap.isNetworkAvailable()){
			loadingDialog.show();
			
			//启动线程，获取数据
			new Thread(new Runnable() {
				public void run() {
					try {
						String postURL=getString(R.string.dataservice_post)+getString(R.string.inter_savecolumn);
						
						Map<String,String> paramMap = new HashMap<String,String>();
						
						//添加 参数到 paramMap中
						paramMap.put("ids", getSelectedIds());
						
						// Runs on the worker thread; any exception thrown inside the try,
						// including one from the request, ends up as code 9.
						String response = Ap.postRequest(postURL, paramMap,false,true);
						
						Log.e("saveColumns","str======"+response);
						// Code 1 carries a non-empty reply for SaveResultHandler to parse; an
						// empty reply becomes code 9, which only shows the generic error.
						if(!"".equals(response)&&response!=null){
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj =response;
							saveResultHandler.sendMessage(msg);
						}else{
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj ="";
							saveResultHandler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("saveColumns","异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj ="";
						saveResultHandler.sendMessage(msg);
					}
				};
			}).start();
			
		}else{
			showMessageDialog(this.getString(R.string.plzchecknet),true);
		}
	}
	/**
	 * Joins the selected ids in list order with commas and no trailing separator: ids 3 and 7 give
	 * "3,7", one id gives "3", and none gives "".
	 */
	private String getSelectedIds(){
		String ids="";
		for(int i=0;i<upcolumnList.size();i++){
			if(i==0){
				ids = String.valueOf(upcolumnList.get(i).getId());
			}else{
				ids += ","+String.valueOf(upcolumnList.get(i).getId());
			}
		}
		return ids;
	}
	/**
	 * isNetwork picks one of two forms: a two-button dialog whose confirm button opens the network
	 * settings, or a single confirm button that only closes it.
	 */
	private void showMessageDialog(String message,final boolean isNetwork) {
		messageDialog =  new AlertDialog.Builder(this).create();
	    // The dialog is shown first, then its window content is replaced with the messagedialog
	    // layout, and the buttons are looked up in that window.
	    messageDialog.show();
	    Window window = messageDialog.getWindow();
	    window.setContentView(R.layout.messagedialog);
	    TextView tv =(TextView)window.findViewById(R.id.content_tv);
		tv.setText(message);
		Button confirmBtn = (Button)window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button)window.findViewById(R.id.cancle_btn);
		if(isNetwork){
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		}else{
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isNetwork){
					messageDialog.dismiss();
					Ap.openNetworkSettings(EditColumn.this);
				}else{
					messageDialog.dismiss();
				}
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(!originalStr.equals(getSelectedIds())){
				 saveColumns();
			 }else{
				EditColumn.this.finish();
			 }
			 // Handled here, so Back does not close the screen before the save's reply sets the result.
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void readIntentExtras(){
		upcolumnList = (ArrayList<Column>)EditColumn.this.getIntent().getSerializableExtra("selist");
		downcolumnList = (ArrayList<Column>)EditColumn.this.getIntent().getSerializableExtra("unselist");
	}
	/**
	 * Adapter for the selected grid; it is built with upcolumnList itself, so columnList and
	 * upcolumnList are the same list here.
	 */
	public class SelectedAdapter extends BaseAdapter{
		private LayoutInflater inflater; 
		private List<Column> columnList;
		
		public SelectedAdapter(Context ctx,List<Column> cl){
			columnList = cl;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return columnList.size();
		}

		@Override
		public Object getItem(int i) {
			return columnList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup vg) {
			View view = null;

			if (inflater != null) {
				view = inflater.inflate(R.layout.newdis_grid_item, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setBackgroundResource(R.drawable.button_round_white);
				tv.setText(columnList.get(i).getName());
				ImageView delimg = (ImageView) view.findViewById(R.id.del_iv);
				// The first selected column gets no delete icon and red text, so this grid cannot
				// move it out of the selection.
				if (i == 0) {
					delimg.setVisibility(View.GONE);
					tv.setTextColor(getResources().getColor(R.color.red_general));
				} else {
					delimg.setVisibility(View.VISIBLE);
					tv.setTextColor(getResources().getColor(
							R.color.deep_grey));
				}
				delimg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the item before removing it by position, then appends it to the
						// unselected list and rebuilds both grids so every cell's captured
						// position is renewed.
						Column column = columnList.get(i);
						upcolumnList.remove(i);
						downcolumnList.add(column);
						refreshGrids();
					}
				});
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

			}

			return view;
		}
		
	}
	public class UnselectedAdapter extends BaseAdapter{
		private LayoutInflater inflater; 
		private List<Column> columnList;
		
		public UnselectedAdapter(Context ctx,List<Column> cl){
			columnList = cl;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return columnList.size();
		}

		@Override
		public Object getItem(int i) {
			return columnList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup vg) {
			View v = null;

			if (inflater != null) {
				v = inflater.inflate(R.layout.newdis_grid_item, null);
				TextView tv = (TextView) v.findViewById(R.id.tv);
				tv.setText("+"+columnList.get(i).getName());
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Appends to the end of the selected list, so a re-added column always
						// lands after the existing selections.
						Column column = columnList.get(i);
						  downcolumnList.remove(i);
						  upcolumnList.add(column);
						  refreshGrids();
					}
				});
			
			}

			return v;
		}
		
	}
	class SaveResultHandler extends Handler{
	 	public SaveResultHandler(Looper loop) {
	 	   super(loop);
	 	}
	 	@Override
	 	public void handleMessage(Message msg) {
	 		switch (msg.what) {
			case 1:
				try {
					// A "result" of 0 means saved; a missing or non-integer result throws and ends
					// in the generic error dialog.
					Map map = Ap.parseJsonToMap(msg.obj.toString());
					Integer result =(Integer) map.get("result");
					if(result.intValue()==0){
						// Returns result code 1 on the launching intent, which carries both edited
						// lists under the same extra keys they arrived with.
						EditColumn.this.setResult(1, EditColumn.this.getIntent().putExtra("selist", (Serializable)upcolumnList).putExtra("unselist", (Serializable)downcolumnList));
						EditColumn.this.finish();   
					}else{
						if(map.get("message").toString()!=null){
							showMessageDialog(map.get("message").toString(),false);
						}else{
							showMessageDialog(EditColumn.this.getString(R.string.backdataerror),false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(EditColumn.this.getString(R.string.backdataerror),false);
				}
				break;
			case 9:
			        showMessageDialog(EditColumn.this.getString(R.string.backdataerror),false);
				break;
	 		}
	 	}
	}
	
}
