/*
 * Interface for an object that stores and returns one int count.
 */
package com.torreto.callback.model;

/**
 * 保存一个整型
 * 
 */
public interface IntHolder {

	public void setCount(int count);

	public int getCount();

}
