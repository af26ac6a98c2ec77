/*
 * Checked exception with no message, thrown when a parsed reply reports an unsuccessful status.
 */
package com.torreto.callback.model;

public class StatusException extends Exception {

	private static final long serialVersionUID = -2242010428853556214L;

}
