/*
 * Shows the user's lesson list with pull-to-refresh and load-more paging, narrowed by three
 * dropdown filters for status, subject and type. onCreate wires the views, seeds the fixed filter
 * entries and starts two background requests. One fetches subject categories and is answered
 * through CategoryHandler. The other fetches the first page of lessons and is answered through
 * lessonHandler. Each thread hands the raw reply to its handler in a Message whose what code gives
 * the request kind, or 9 for failure. The selected filter ids and the lessons list are shared by
 * the request threads, the handlers and the adapter, and choosing any filter entry stores its id
 * and reloads from the first page.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.CategoryItem;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.AutoListView;
import com.torreto.lianxue.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the list as both its refresh and load listener, so a pull calls onRefresh and a
 * request for more rows calls onLoad; the two differ only in the code passed to loadLessons.
 */
public class MyTasks extends BaseActivity implements
		AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

	ImageButton backButton;
	WaitingDialog loader;
	AlertDialog dialog;
	
    //筛选条件 1
    LinearLayout statusLayout;
    TextView statusText;
    ImageView statusArrow;
    //筛选条件 2
    LinearLayout categoryLayout;
    TextView categoryText;
    ImageView categoryArrow;
    //筛选条件 3
    LinearLayout typeLayout;
    TextView typeText;
    ImageView typeArrow;
    
    //展开的下拉筛选列表
    LinearLayout dropdownContainer;
    ScrollView dropdownScroll;
    private Handler categoryHandler;
    private LessonAdapter adapter;
    
    //筛选列表数据源
    List<CategoryItem> statusItems = new ArrayList<CategoryItem>();
    /**
     * Opening a tab rebuilds the dropdown from one of these lists as it stands at that moment;
     * subjectItems starts with a single all-subjects entry, and CategoryHandler appends the
     * server's categories to it.
     */
    List<CategoryItem> subjectItems = new ArrayList<CategoryItem>();
    List<CategoryItem> typeItems = new ArrayList<CategoryItem>();
    
    //初始化三栏点击展开和合并
    private boolean statusCollapsed = true;
    /**
     * True means that tab's dropdown is closed. Opening any tab sets the other two to true, so at
     * most one flag is false at a time, and that flag names the tab whose items are shown.
     */
    private boolean subjectCollapsed=true;
    private boolean typeCollapsed = true;
    
    // 课程相关
    private AutoListView listView;
    /**
     * The same list instance is given to LessonAdapter, so clearing or appending here and then
     * calling notifyDataSetChanged is how the rows change.
     */
    List<Lesson> lessons = new ArrayList<Lesson>();
    
    //过滤条件id
    private int typeId = 0;
	/**
	 * Sent with every lesson request as type, category and status; 0 is the id of each "全部" entry,
	 * so the first request sends 0 for all three.
	 */
	private int subjectId = 0;
	private int statusId=0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytasks);
    	loader = new WaitingDialog(MyTasks.this);
		
		initViews();
		initFilterItems();
		// Built on the main looper before loadCategories starts its thread, which posts to this
		// handler, so replies run on the UI thread and the field is already set when any reply
		// arrives.
		categoryHandler = new CategoryHandler(Looper.getMainLooper());
		loadCategories();
	    listView = (AutoListView)findViewById(R.id.lstv);
	    listView.setPageSize(10);
	    adapter = new LessonAdapter(this, lessons);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The first page is loaded with code 0, the same path a pull-to-refresh takes.
		refreshLessons();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The lesson is taken from the list position, since the adapter's getItemId gives
				// 0 for every row; its id goes to LessonDetail together with type 1.
				Lesson lesson = (Lesson)listView.getItemAtPosition(position);
				startActivity(new Intent(MyTasks.this,LessonDetail.class)
					.putExtra("id", lesson.getId()).putExtra("type", 1));
			}
			
		});
	}
	
	

	/**
	 * Turns the "value" part of a lesson reply into Lesson objects. A single object such as
	 * {"id":5,...} is wrapped into [{"id":5,...}] so it parses like an array, and an empty string
	 * becomes "[]" and yields an empty list.
	 */
	private List<Lesson> parseLessons(String json) {
		List<Lesson> lessonlist = new ArrayList<Lesson>();
		
		Lesson lesson = null;
		if (!json.startsWith("[")){
			json = "[" + json + "]";
		}
		if (!json.equals(null) && !json.equals("")) {
			// A missing key or wrong type in any element ends the loop at that element; lessons
			// parsed before it stay in the returned list and the rest are dropped.
			try {
				// 先把字符串缓冲数据化为json数组
				JSONArray jsonArray = new JSONArray(json);
				for(int i = 0; i < jsonArray.length(); i++){
					// 再取出json数组的一个元素，并转化为json对象
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					lesson = new Lesson();
					lesson.setId(jsonObj.getInt("id"));
					lesson.setName(jsonObj.getString("name"));
					
					lesson.setThumb(jsonObj.getString("thumb"));
					lesson.setCategory(jsonObj.getString("category"));
					lesson.setType(jsonObj.getInt("type"));
					lesson.setLearnerCount(jsonObj.getInt("learnerCount"));
					lesson.setProcess(jsonObj.getInt("process"));
					lesson.setProgress(jsonObj.getDouble("progress"));
					lesson.setRating(jsonObj.getInt("rating"));
					lesson.setDate(jsonObj.getString("date"));
					lesson.setIntro(jsonObj.getString("intro"));
					lessonlist.add(lesson);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		
		return lessonlist;
	}

	private void refreshLessons() {
		loadLessons(0);
	}

	@Override
	public void onRefresh() {
		loadLessons(0);
	}

	@Override
	public void onLoad() {
		loadLessons(1);
	}
	
	/**
	 * reftypes 0 asks for the first page and 1 for the next one; the value is sent back as
	 * msg.what so lessonHandler knows whether to replace or append. An empty reply or an exception
	 * becomes what 9 with an empty obj.
	 */
	private void loadLessons(final int reftypes){
		if (Ap.isNetworkAvailable()) {
			loader.show();
			new Thread(new Runnable(){
				@Override
		         public void run() {
					try {
						String url = getString(R.string.dataservice_post) + getString(R.string.inter_getmylessons);
		                Map<String, String> postvalues = new HashMap<String, String>();
		                postvalues.put("type", String.valueOf(typeId));
		                postvalues.put("category", String.valueOf(subjectId));
		                postvalues.put("status", String.valueOf(statusId));
		                
		                // Load-more uses the count already shown as the offset, so with 23 lessons
		                // listed the request sends skip=23 and size=10.
		                if(reftypes == 0) {
		                	postvalues.put("skip", "0");
			            }
		            	else {//加载更多时以已加载的课程数为偏移量
		            		postvalues.put("skip", String.valueOf(lessons.size()));
		            	}
		                // The page size must stay in step with the list's (setPageSize in onCreate),
		                // against which setResultSize in lessonHandler counts the lessons parsed.
		                postvalues.put("size", "10");
		                String response = Ap.postRequest(url, postvalues, false, true);
		                Log.e("getmyLessons", "str======" + response);
		                // Each branch below dismisses the loader shown before the thread started
		                // and then posts a message to lessonHandler.
		                if(!"".equals(response)&&response!=null)
		                {
		                	loader.dismiss();
				            Message msg = Message.obtain();
				            msg.what = reftypes;
				            msg.obj = response;
				            lessonHandler.sendMessage(msg);
			           	}
			            else
			            {
			            	loader.dismiss();
			            	Message msg = Message.obtain();
			            	msg.what = 9;
			            	msg.obj = "";
			            	lessonHandler.sendMessage(msg);
			            }
					}catch(Exception ex) {
						// Any exception, including one from the request itself, is reported the
						// same way as an empty reply, with what 9.
						ex.printStackTrace();
						loader.dismiss();
						Log.e("getmyLessons", "异常==" +ex.getLocalizedMessage());
						Message msg = Message.obtain();
		            	msg.what = 9;
		            	msg.obj = "";
		            	lessonHandler.sendMessage(msg);
					}
				}
			}).start();
		}
		else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Fetches the subject categories with an empty post body; a non-empty reply goes to
	 * categoryHandler as what 1, while an empty reply or an exception goes as what 9.
	 */
	private void loadCategories() {
		if (Ap.isNetworkAvailable()) {
	    	loader.show();
	    	new Thread(new Runnable(){
	         public void run() {
	        	 try {
	        		 String url = getString(R.string.dataservice_post) + getString(R.string.inter_getlessoncategories);
		             Map<String, String> postvalues = new HashMap<String, String>();
		             String response = Ap.postRequest(url, postvalues, false, true);
		             Log.e("getTypes", "str======" + response);
		             if(!"".equals(response)&&response!=null)
		             {
		            	 loader.dismiss();
			             Message msg = Message.obtain();
			             msg.what = 1;
			             msg.obj = response;
			             categoryHandler.sendMessage(msg);
		             }else
		            {
			            loader.dismiss();
			            Message msg = Message.obtain();
			            msg.what = 9;
			            msg.obj = "";
			            categoryHandler.sendMessage(msg);
		            }
	        	}catch(Exception ex) {
	        		ex.printStackTrace();
	        		loader.dismiss();
	        		Log.e("getTypes", "异常==" +ex.getLocalizedMessage());
				   	Message msg = Message.obtain();
				   	msg.what = 9;
				   	msg.obj = "";
				   	categoryHandler.sendMessage(msg);
				}
	         }
	    	}).start();
		}
		else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	
	/**
	 * Binds the back button and the three filter tabs; each tab passes its fixed tag (1 status, 2
	 * subject, 3 type) to onFilterTabClicked.
	 */
	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyTasks.this.finish();
			}	
		});
		
		statusLayout=(LinearLayout)findViewById(R.id.ll1);
		statusText=(TextView)findViewById(R.id.tv1);
		statusArrow=(ImageView)findViewById(R.id.iv1);
		
		categoryLayout=(LinearLayout)findViewById(R.id.ll2);
		categoryText=(TextView)findViewById(R.id.tv2);
		categoryArrow=(ImageView)findViewById(R.id.iv2);
		
		typeLayout=(LinearLayout)findViewById(R.id.ll3);
		typeText=(TextView)findViewById(R.id.tv3);
		typeArrow=(ImageView)findViewById(R.id.iv3);
		
		dropdownContainer=(LinearLayout)findViewById(R.id.type_ll);
		dropdownScroll=(ScrollView)findViewById(R.id.sc);
		
		//初始化筛选条件的监听
		statusLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFilterTabClicked(1);
			}
		});
		
		categoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFilterTabClicked(2);
			}
		});
		
		typeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFilterTabClicked(3);
				
			}
		});
		
	}

	//隐藏/显示展开的下拉筛选列表，tag表示点中的标签
	private void onFilterTabClicked(int tag) {
		// Any tag other than 1 or 2 is treated as the type tab. Opening a tab points its arrow up
		// and the others down, then refills the shared dropdown, so moving straight from one open
		// tab to another swaps the items without closing first. Closing only resets that tab's own
		// arrow and flag.
		if(tag==1) {
			if(statusCollapsed) {
				//status中内容全部显示！！！下拉列表展开
				statusArrow.setImageResource(R.drawable.uparrow);
				categoryArrow.setImageResource(R.drawable.downarrow);
				typeArrow.setImageResource(R.drawable.downarrow);
				fillDropdown(1);
				// false shows the dropdown.
				setDropdownHidden(false);
				//筛选列表状态取反
				statusCollapsed=false;
				subjectCollapsed=true;
				typeCollapsed=true;
			}
			else {
				//status中内容全部隐藏！！！下拉列表合并
				statusArrow.setImageResource(R.drawable.downarrow);
				setDropdownHidden(true);
				//筛选列表状态取反
				statusCollapsed=true;
			}
		}else if(tag==2) {
			if(subjectCollapsed) {
				//subject中内容全部显示！
				statusArrow.setImageResource(R.drawable.downarrow);
				categoryArrow.setImageResource(R.drawable.uparrow);
				typeArrow.setImageResource(R.drawable.downarrow);
				fillDropdown(2);
				setDropdownHidden(false);
				statusCollapsed=true;
				subjectCollapsed=false;
				typeCollapsed=true;
			}
			else {
				//subject中内容全部隐藏！
				categoryArrow.setImageResource(R.drawable.downarrow);
				setDropdownHidden(true);
				subjectCollapsed = true;
			}
		}else {
			if(typeCollapsed) {
				//type中内容全部显示！
				statusArrow.setImageResource(R.drawable.downarrow);
				categoryArrow.setImageResource(R.drawable.downarrow);
				typeArrow.setImageResource(R.drawable.uparrow);
				fillDropdown(3);
				setDropdownHidden(false);
				//筛选列表状态取反
				statusCollapsed=true;
				subjectCollapsed=true;
				typeCollapsed=false;
			}
			else {
				//type中内容全部隐藏！
				typeArrow.setImageResource(R.drawable.downarrow);
				setDropdownHidden(true);
				//筛选列表状态取反
				typeCollapsed = true;
			}
			
		}
		
	}
	
	//设置下拉筛选列表的显示，hidden为true时隐藏，为false时显示
	private void setDropdownHidden(boolean hidden) {
		// GONE rather than INVISIBLE, so the hidden dropdown takes no space in the layout.
		if (hidden) {
			dropdownScroll.setVisibility(View.GONE);
		} else {
			dropdownScroll.setVisibility(View.VISIBLE);
		}
	}

	//根据tag来绑定要显示在下拉列表中的筛选条件
	private void fillDropdown(int tag) {
		// Cleared first because every tab shares this container; without it, each opening would
		// stack another copy of the items under the previous ones.
		dropdownContainer.removeAllViews();
		if (tag == 1) {
			for(int i=0; i< statusItems.size(); ++i) {
				dropdownContainer.addView(createFilterView(statusItems.get(i), tag));
			}
		} else if(tag==2) {
			for(int i=0; i< subjectItems.size(); ++i) {
				dropdownContainer.addView(createFilterView(subjectItems.get(i), tag));
			}
		}else {
			for(int i=0; i< typeItems.size(); ++i) {
				dropdownContainer.addView(createFilterView(typeItems.get(i), tag));
			}
		}

	}
	
	//创建下拉列表中每一个筛选条件的视图，传递参数为CategoryItem即筛选内容类型
	private View createFilterView(final CategoryItem category, final int tag) {
		// Each row's click handler captures its item and tag. Choosing a row stores that item's id
		// in the matching filter field, shows its name on the tab, closes the dropdown and reloads
		// lessons from the first page.
		View view = LayoutInflater.from(this).inflate(R.layout.mytasks_catelist_item, null);

		TextView textContent = (TextView) view.findViewById(R.id.tv);
		textContent.setText(category.getName());
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tag==1) {
					statusId=category.getId();
					statusText.setText(category.getName());
					// The all entry keeps the tab text in deep_grey; any other choice uses
					// dark_general.
					if("全部状态".equals(category.getName())) {
						statusText.setTextColor(getResources().getColor(R.color.deep_grey));
					}else {
						statusText.setTextColor(getResources().getColor(R.color.dark_general));
					}
					statusArrow.setImageResource(R.drawable.downarrow);
					setDropdownHidden(true);
					statusCollapsed=true;
				}else if(tag==2) {
					subjectId = category.getId();
					categoryText.setText(category.getName());
					if("全部科目".equals(category.getName())) {
						categoryText.setTextColor(getResources().getColor(R.color.deep_grey));
					}else {
						categoryText.setTextColor(getResources().getColor(R.color.dark_general));
					}
					categoryArrow.setImageResource(R.drawable.downarrow);
					setDropdownHidden(true);
					subjectCollapsed = true;
					
				}else {
					typeId = category.getId();
					typeText.setText(category.getName());
					if("全部类型".equals(category.getName())) {
						typeText.setTextColor(getResources().getColor(R.color.deep_grey));
					}else {
						typeText.setTextColor(getResources().getColor(R.color.dark_general));
					}
					typeArrow.setImageResource(R.drawable.downarrow);
					setDropdownHidden(true);
					typeCollapsed = true;
					
				}
				//点击筛选条件之后课程列表刷新
				refreshLessons();
			}
		});
		return view;
	}

	//初始化item条目
	private void initFilterItems() {
		// Status and type entries are fixed here, each with id 0 for its all entry and 2 and 1 for
		// the other two; these ids are what loadLessons sends. Subject holds only its all entry
		// until categories arrive.
		CategoryItem c = new CategoryItem();
		c.setId(0);
		c.setName("全部状态");
		statusItems.add(c);
		
		c = new CategoryItem();
		c.setId(2);
		c.setName("已完成");
		statusItems.add(c);
		
		c = new CategoryItem();
		c.setId(1);
		c.setName("未完成");
		statusItems.add(c);
		
		c = new CategoryItem();
		c.setId(0);
		c.setName("全部类型");
		typeItems.add(c);
		
		c = new CategoryItem();
		c.setId(2);
		c.setName("必修课程");
		typeItems.add(c);
		
		c = new CategoryItem();
		c.setId(1);
		c.setName("选修课程");
		typeItems.add(c);
		
		c = new CategoryItem();
		c.setId(0);
		c.setName("全部科目");
		subjectItems.add(c);
		
	}
	
	private void showMessageDialog(String content,final boolean ifnet) {
		// Returns without a dialog once the activity is finishing, since a reply can arrive after
		// the user has left the screen.
		if (isFinishing()) {
			return;
		}
		// Each call on an open screen replaces the dialog field, and the button listeners dismiss
		// whatever dialog the field holds at that moment.
		dialog = new AlertDialog.Builder(MyTasks.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView)window.findViewById(R.id.content_tv);
		contentTv.setText(content);
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);
		
		// When ifnet is true there are two buttons, and confirm dismisses and opens network
		// settings; when it is false only the confirm button shows, and it just dismisses.
		if(ifnet) {
			
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		}
		else {
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ifnet) {
					dialog.dismiss();
					Ap.openNetworkSettings(MyTasks.this);	
				}
				else {
					dialog.dismiss();
				}
			}
		});
		
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		});
	}
	
	//课程列表数据适配器
	class LessonAdapter extends BaseAdapter {

		/**
		 * Holds the activity's own lessons list, not a copy, so getCount and getView reflect its
		 * current contents.
		 */
		private List<Lesson> lessons;
		private Context context;

		// 缓存选项
		private class ViewHolder {
			ImageView thumbView;
			TextView nameText;
			TextView dateText;
			StarBar ratingBar;
			TextView learnerCountText;
			TextView learnedText;
		}

		/**
		 * A single field reused across calls; getView sets it to the holder of the row being bound
		 * before using it.
		 */
		private ViewHolder viewHolder;
		
		public LessonAdapter(Context context, List<Lesson> lessons) {
			this.lessons = lessons;
			this.context = context;
		}

		@Override
		public int getCount() {
			return lessons.size();
		}

		@Override
		public Object getItem(int position) {
			return lessons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled. A new view gets a ViewHolder stored in its tag, and a reused one
		 * takes its holder back from the tag, so findViewById runs once per inflated row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mylessonlist_item, null);
				viewHolder.thumbView = (ImageView)convertView.findViewById(R.id.pic);
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.name_tv);
				viewHolder.dateText = (TextView)convertView.findViewById(R.id.date_tv);
				viewHolder.ratingBar = (StarBar)convertView.findViewById(R.id.starbar);
				viewHolder.learnerCountText = (TextView)convertView.findViewById(R.id.count_tv);
				viewHolder.learnedText = (TextView)convertView.findViewById(R.id.learned_tv);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Glide.with(getApplicationContext()).load(lessons.get(position).getThumb()).into(viewHolder.thumbView);
			viewHolder.nameText.setText(lessons.get(position).getName());
			viewHolder.dateText.setText(lessons.get(position).getDate());
			viewHolder.ratingBar.setStarMark(lessons.get(position).getRating());
			viewHolder.learnerCountText.setText(lessons.get(position).getLearnerCount()+"人学习");
			// A process value of 0 shows the in-progress label; any other value shows the
			// completed label.
			if(lessons.get(position).getProcess()==0){
				viewHolder.learnedText.setText("学习中");
			}
			else {
				viewHolder.learnedText.setText("已完成");
			}
			
			return convertView;
		}
	}
	
	//定义回调控制器，处理获取数据的信息
	class CategoryHandler extends Handler{
		public CategoryHandler(Looper mainLooper) {
			super(mainLooper);
		}

		/**
		 * what 1 carries the category reply. A result code of 0 appends each element of "value" to
		 * subjectItems, and any other code shows the server's message. A parse failure, a missing
		 * key or a non-integer result shows the data error, as does what 9. An open subject
		 * dropdown is not redrawn; new entries appear the next time it is opened.
		 */
		public void handleMessage(Message msg) {
	    	switch(msg.what){
	        	case 1:
	            	try{
	            		Map<String, Object> result = Ap.parseJsonToMap(msg.obj.toString());
	            		int resultCode = (Integer) result.get("result");
	            		if (resultCode == 0){
	            			JSONArray array = new JSONArray(result.get("value").toString());
	            			
	            			for(int i = 0; i < array.length(); i++){
	            				CategoryItem category = new CategoryItem();
	            				JSONObject categoryObject = array.getJSONObject(i);
	            				category.setId(categoryObject.getInt("id"));
	            				category.setName(categoryObject.getString("name"));
	            				subjectItems.add(category);
	            			}
	            		} else{
	            			if(result.get("message").toString() != null)
	    	            		showMessageDialog(result.get("message").toString(), false);
	    	            	else 
	    	            		showMessageDialog(MyTasks.this.getString(R.string.backdataerror), false);
	            		}
	            	} catch(Exception e) {
	            		e.printStackTrace();
	            		showMessageDialog(MyTasks.this.getString(R.string.backdataerror), false);
	            	}
	                break; 
	            case 8:
		        	   Toast.makeText(MyTasks.this, MyTasks.this.getString(R.string.uploadfailed), Toast.LENGTH_SHORT).show();
		        	   break;
		           case 9:
		        	   showMessageDialog(MyTasks.this.getString(R.string.backdataerror), false);
		        	   break;  
	        }
	    }
	}
	
	//定义回调控制器，处理课程列表的信息
	private Handler lessonHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// Starts empty and stays empty unless the reply has result 0 and parses, so a failed
			// refresh still clears the list through case 0, and a non-zero result code shows the
			// server's message.
			List<Lesson> ls = new ArrayList<Lesson>();
			
			try{
				Map<String, Object> result = Ap.parseJsonToMap(msg.obj.toString());
				int resultCode = (Integer) result.get("result");
				if (resultCode == 0){
		    		ls = parseLessons(result.get("value").toString());
		    	}else{
		    		if(result.get("message").toString() != null)
	            		showMessageDialog(result.get("message").toString(), false);
	            	else 
	            		showMessageDialog(MyTasks.this.getString(R.string.backdataerror), false);
		    	}
				
			} catch(Exception e) {
				showMessageDialog(MyTasks.this.getString(R.string.backdataerror), false);
			}
			
			// what 0 finishes the refresh and replaces the list, and what 1 finishes load-more and
			// appends. With 23 lessons shown and a load-more reply of 4, the list grows to 27.
			switch (msg.what) {
        	case 0:
	    		listView.finishRefreshWithTime();
	    		lessons.clear();
		        lessons.addAll(ls);
		    	break;
        	case 1:
        		listView.finishLoadMore();
	            lessons.addAll(ls);
		    	break;
			case 9:
				// The empty reply has already shown the data error above. Either kind of request
				// may have failed, so both are finished.
				listView.finishRefreshWithTime();
				listView.finishLoadMore();
	        	break;
			}
			// Gets the size of this reply alone, not the total; in that example it is 4, against
			// the page size of 10.
			listView.setResultSize(ls.size());
			// Called for every message, so the rows match lessons after each replace, append or
			// failure.
			adapter.notifyDataSetChanged();
	    }
	};
}
