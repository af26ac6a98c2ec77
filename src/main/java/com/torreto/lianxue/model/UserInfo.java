/*
 * Holds a user id, ticket and login date behind getters only; no method here sets them.
 */
package com.torreto.lianxue.model;

public class UserInfo {

	private int id;
	private String ticket;
	private String loginDate;

	public int getId() {
		return id;
	}

	public String getTicket() {
		return ticket;
	}

	public String getLoginDate() {
		return loginDate;
	}

}
