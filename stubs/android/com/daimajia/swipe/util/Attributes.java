/*
 * Stand-in for AndroidSwipeLayout's attribute holder, which no package registry serves in a form
 * this build can use. Mode tells the swipe adapter whether one row or several may stay open.
 */
package com.daimajia.swipe.util;

public class Attributes {

	public enum Mode {
		Single, Multiple
	}
}
