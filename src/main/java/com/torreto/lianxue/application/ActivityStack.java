/*
 * Keeps one process-wide, lazily created record of activities in push order, so the app can find
 * the newest one or close them all. Activities are pushed as they start and removed when they end,
 * and finishAll walks the record from the newest entry down, finishing and removing each one until
 * nothing remains.
 */
package com.torreto.lianxue.application;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ActivityStack {    //栈先进后出
	private static ActivityStack instance;  
		  
	    //activity的堆栈
	    private Stack<Activity> activities;  
		  
	    private ActivityStack() {}  
		  
	    //返回单例ActivityStack对象
	    public static ActivityStack getInstance(){  
	        if(instance == null){  
	            instance = new ActivityStack();  
	        }  
	        return instance;  
	    }  
		  
	        /** 
	         * 将Activity放入栈中 
	         * @param activity 
	         */  
	        public void push(Activity activity){  
	            // The stack is only created on the first push, so remove, finishActivity and
	            // finishAll treat a null stack as empty.
	            if(activities == null) 
	                activities = new Stack<Activity>();  
	            activities.add(activity);  
	            Log.d("MyActivityManager ", "size = " + activities.size());  
	        }  
	      
	        /** 
	         * 将结束的Activity移出栈（由BaseActivity.onDestroy调用） 
	         * @param activity 
	         */  
	        public void remove(Activity activity){  
	            if(activities != null)  
	                activities.remove(activity);  
	        }  
	      
	        /**
	         * Precondition: at least one push and a non-empty stack, because lastElement throws
	         * NoSuchElementException when the stack is empty.
	         */
	        public Activity getTop(){  
	            return activities.lastElement(); 
	        }  
		  
	        /** 
	         * 关闭activity，并从堆栈中移除 
	         * @param activity 
	         */  
	        public void finishActivity(Activity activity){  
	            if(activities != null && activities.size() > 0){  
	                if(activity != null){  
	                    activity.finish();  
	                    // Stack.remove drops only the first matching entry, so an activity pushed
	                    // twice stays listed once more.
	                    activities.remove(activity);  
	                }  
	            }  
	        }  
		  
	        //finish所有的Activity
	        public void finishAll(){  
	            if(activities !=  null){  
	                while(true){  
	                    if(activities.size() > 0){  
	                        Activity activity = getTop();  
	                        // Stops on a null entry because finishActivity ignores null, so the
	                        // size would never shrink and the loop would not end.
	                        if(activity == null){  
	                            break;  
	                        }  
	                        finishActivity(activity);  
	                    }else{  
	                        break;  
	                    }  
	                }  
	            }  
	        }  
	
}
