/*
 * Shows a titled list of lessons that the calling screen passes in as the "title" and "list"
 * intent extras. Lessons whose name is exactly one character are drawn as section headers and
 * reported as disabled, so the list does not let them be selected. Every other lesson shows its
 * name in the row's content text. The inner adapter reads the same list object the activity
 * received.
 */
package com.torreto.lianxue.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class LessonListActivity extends BaseActivity {
	
	private AutoListView listView;
	private LessonAdapter adapter;
	private String title = ""; 

	TextView titleView;
	
	ImageButton backButton;

    List<Lesson> lessons = new ArrayList<Lesson>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // 获取传递进来的参数
        readIntentExtras();

        // The extras are read even before super.onCreate, since title and lessons must be set
        // before the views and adapter below use them.
        super.onCreate(savedInstanceState);
		setContentView(R.layout.morelessonlist);

        backButton = (ImageButton)findViewById(R.id.im_titlebar_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        titleView = (TextView)findViewById(R.id.title_tv);
        titleView.setText(title);
        listView = (AutoListView)findViewById(R.id.lstv);
		// The adapter keeps this exact list reference, which after readIntentExtras is the list
		// from the "list" extra, not the empty one the field started with.
		adapter = new LessonAdapter(this, lessons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
	}

    // 获取从上一界面传递过来的参数
    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        lessons = (ArrayList<Lesson>) getIntent().getSerializableExtra("list");
    }

	class LessonAdapter extends BaseAdapter {

		private List<Lesson> items;
		private Context context;
		
		private LessonViewHolder holder;

		public LessonAdapter(Context context, List<Lesson> items) {
			this.context = context;
			this.items = items;
		}

		class LessonViewHolder {

			private TextView headerView;
			private TextView contentView;

		}

        @Override
        public boolean isEnabled(int position) {
            Log.wtf("CHQQ", items.get(position).getName());
            // A one-character name such as "A" marks a header row and is disabled. Longer names
            // such as "Lesson 1" fall through to BaseAdapter's default, which enables them.
            if (items.get(position).getName().length() == 1) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }

        @Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View conView, ViewGroup parent) {

			String headerTag = items.get(position).getName();
			holder = new LessonViewHolder();
			// A fresh row each time, so a recycled header row never keeps its letter.
			conView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
			holder.headerView = (TextView) conView.findViewById(R.id.title_tv);
			holder.contentView = (TextView) conView.findViewById(R.id.content_tv);
			// The same one-character test as isEnabled decides the row kind. Only one of the two
			// text views receives the name; the other keeps the text the freshly inflated layout
			// gives it.
			if (headerTag.length() == 1) {

                holder.headerView.setText(items.get(position).getName());

			} else {
                holder.contentView.setText(items.get(position).getName());

			}

			return conView;
		}

	}

}
