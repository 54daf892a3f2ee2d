/*
 * Immutable holder of one ranking entry, with role name, rank and user all kept as text; toString
 * gives the form the tests compare, such as RoleName:Bob,Top:1,User:bob.
 */
package com.cyvolio.mojie.issendgift;

public class RoleTop {
	private String roleName;
	private String top;
	private String user;

	public RoleTop(String roleName, String top, String user) {
		this.roleName = roleName;
		this.top = top;
		this.user = user;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getTop() {
		return top;
	}

	public String getUser() {
		return user;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RoleName:").append(roleName).append(",").append("Top:").append(top).append(",").append("User:")
			.append(user);
		return sb.toString();
	}

}
