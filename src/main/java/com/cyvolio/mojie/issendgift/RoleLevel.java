/*
 * Holds the result code, role name and role level of a role-level reply. The values are either set
 * directly or parsed from a reply body whose first two bytes are the code.
 * SXActiveProxy.getRoleLevel builds one from the reply after its first 10 bytes.
 */
package com.cyvolio.mojie.issendgift;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class RoleLevel {
	private String code;
	private String roleName;
	private String roleLevel;

	public RoleLevel(String code, String roleName, String roleLevel) {
		this.code = code;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
	}

	public RoleLevel(byte[] body) {
		// The code is decoded with the platform default charset. Any code other than "00" leaves
		// roleName and roleLevel null.
		code = new String(Arrays.copyOfRange(body, 0, 2));
		// after the two-char code: GBK text "roleName|roleLevel|...", the last 32 bytes are not part of it
		if (code.equals("00")) {
			String returnStr;
			try {
				// A body under 34 bytes makes the range end before its start, and copyOfRange
				// throws. For example, "00" + "Hero|45" + 32 bytes gives roleName "Hero" and
				// roleLevel "45".
				returnStr = new String(Arrays.copyOfRange(body, 2, body.length - 32), "GBK");

				// split without a limit drops trailing empty fields, and fewer than two fields
				// makes nameLevel[1] throw.
				String[] nameLevel = returnStr.split("[|]");
				roleName = nameLevel[0];
				roleLevel = nameLevel[1];
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public RoleLevel() {

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Code:").append(code).append(",").append("RoleName:").append(roleName).append(",").append("RoleLevel:")
			.append(roleLevel);
		return sb.toString();
	}

}
