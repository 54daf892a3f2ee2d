/*
 * Parses a reply body: a two-byte code, then, only for "00", GBK names up to the final 32 bytes,
 * split into a list that otherwise stays null.
 */
package com.cyvolio.mojie.issendgift;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class LabourUnionResult {
	private String code;
	private List<String> labourUnionList = null;

	public LabourUnionResult(byte[] body) {
		code = new String(Arrays.copyOfRange(body, 0, 2));
		// after the two-char code: GBK labour union names separated by a full-width comma
		if (code.equals("00")) {
			try {
				// A "00" body under 34 bytes makes copyOfRange throw; decoding "明教，峨眉派" here gives
				// the two names 明教 and 峨眉派.
				String returnStr = new String(Arrays.copyOfRange(body, 2, body.length - 32), "GBK");
				labourUnionList = Arrays.asList(returnStr.split("[，]"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public String getCode() {
		return code;
	}

	public List<String> getLabourUnionList() {
		return labourUnionList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Code:").append(code).append(",").append("LabourUnionList:").append(labourUnionList);
		return sb.toString();
	}
}
