/*
 * Parses a role ranking reply into its two-byte result code and, when the code is "00", a list of
 * RoleTop entries built from name, top and user fields. For any other code, or after the empty
 * constructor, the list stays null.
 */
package com.cyvolio.mojie.issendgift;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoleTopReturn {
	private String code;
	private List<RoleTop> roleTopList = null;

	public RoleTopReturn(byte[] body) {
		code = new String(Arrays.copyOfRange(body, 0, 2));
		// after the two-char code: GBK entries "roleName|top|user" separated by a full-width comma
		if (code.equals("00")) {
			roleTopList = new ArrayList<>();
			try {
				// The GBK text runs from byte 2 to 32 bytes before the end. For example,
				// "A|1|u1，B|2|u2" yields two entries, A/1/u1 and B/2/u2.
				String returnStr = new String(Arrays.copyOfRange(body, 2, body.length - 32), "GBK");
				String[] nameTopUserArray = returnStr.split("[，]");
				for (String nameTopUser : nameTopUserArray) {
					// split 无法识别"*"、"+"，需要"\\*"、"\\+"
					String[] nameTopUserSplit = nameTopUser.split("[|]", -1);
					// an empty ranking or an entry short of its three fields holds no role
					if (nameTopUserSplit.length < 3) {
						continue;
					}
					// The -1 limit keeps trailing empty fields, so "A|1|" still gives three fields
					// with an empty user.
					String roleName = nameTopUserSplit[0];
					String top = nameTopUserSplit[1];
					String user = nameTopUserSplit[2];
					RoleTop roleTop = new RoleTop(roleName, top, user);
					roleTopList.add(roleTop);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public RoleTopReturn() {

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<RoleTop> getRoleTopList() {
		return roleTopList;
	}

	public void setRoleTopList(List<RoleTop> roleTopList) {
		this.roleTopList = roleTopList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Code:").append(code).append(",").append("RoleTopList:").append(roleTopList);
		return sb.toString();
	}
}
