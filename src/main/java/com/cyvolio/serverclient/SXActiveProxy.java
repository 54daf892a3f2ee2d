/*
 * Client for a fixed-width, length-prefixed TCP command protocol. Each public method packs its
 * arguments into a fixed-size body of fields formatted with space fill, names a 10-character
 * command and hands both to sendRequest. sendRequest adds the gameId, signs gameId, command and
 * body with the key through MD5, sends the frame over a new socket and returns the length-prefixed
 * reply. Callers skip the reply's first 10 bytes and read either a two-character result code or a
 * body parsed by RoleLevel, RoleTopReturn or LabourUnionResult. host, port, key and gameId are
 * fixed at construction and shared by every call.
 */
package com.cyvolio.serverclient;

import com.cyvolio.mojie.issendgift.LabourUnionResult;
import com.cyvolio.mojie.issendgift.RoleLevel;
import com.cyvolio.mojie.issendgift.RoleTopReturn;
import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.server.common.util.MD5Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class SXActiveProxy {
	private String host;
	private int port;
	/**
	 * The key is appended to the signed data. sendRequest copies exactly 16 of its bytes, so it
	 * must encode to at least 16 bytes in the default charset.
	 */
	private String key;
	/**
	 * Formatted to 10 characters and sent as the first field of every frame and of the signed
	 * data.
	 */
	private String gameId;

	public SXActiveProxy(String host, int port, String key, String gameId) {
		this.host = host;
		this.port = port;
		this.key = key;
		this.gameId = gameId;
	}

	/**
	 * Asks for a ranking for a server pair and a time, sent as a 4-character year and 2-character
	 * month, day, hour, minute and second. Returns null when the reply has 10 bytes or fewer.
	 */
	public RoleTopReturn getRoleTop(String superServerId, String lowerServerId, String year, String month, String day,
			String hour, String minute, String second) throws UnknownHostException, IOException {
		String cmdName = "SX_ROLETOP";
		byte[] data = getRoleTopBody(superServerId, lowerServerId, year, month, day, hour, minute, second);
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		// Reply bytes from 10 on, starting with the two-character code, go to RoleTopReturn.
		if (receiveData != null && receiveData.length > 10)
			return new RoleTopReturn(Arrays.copyOfRange(receiveData, 10, receiveData.length));
		return null;

	}

	/**
	 * Looks up one role's name and level. The reply after its first 10 bytes is parsed by
	 * RoleLevel; a reply of 10 bytes or fewer gives null.
	 */
	public RoleLevel getRoleLevel(String superServerId, String lowerServerId, String user) throws UnknownHostException,
			IOException {
		String cmdName = "SX_ROLELEV";
		byte[] data = getRoleLevelBody(superServerId, lowerServerId, user);
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		if (receiveData != null && receiveData.length > 10)
			return new RoleLevel(Arrays.copyOfRange(receiveData, 10, receiveData.length));
		return null;
	}

	public String sendGoods(String superServerId, String lowerServerId, String user, String strItemID,
			String strFromType) throws UnknownHostException, IOException {
		String cmdName = "SXSENDGOOD";
		byte[] data = getSendGoodsBody(superServerId, lowerServerId, user, strItemID, strFromType);
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		if (receiveData != null && receiveData.length > 10) {
			// Only reply bytes 10 and 11 are returned, decoded with the default charset; any
			// further bytes are ignored.
			return new String(Arrays.copyOfRange(receiveData, 10, 12));
		}
		return null;
	}

	/**
	 * Returns the two-character code at reply bytes 10 and 11, or null for a reply of 10 bytes or
	 * fewer.
	 */
	public String sendPoints(String serverId, String user, String points, String orderId) throws UnknownHostException,
			IOException {
		String cmdName = "SX_ZSPOINT";
		byte[] data = getSendPointsBody(serverId, user, points, orderId);
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		if (receiveData != null && receiveData.length > 10)
			return new String(Arrays.copyOfRange(receiveData, 10, 12));
		return null;
	}

	// gameID+serverID+user+points+orderid+price
	/*
	 * serverID varchar (10) 游戏服务器ID user varchar (20) 游戏角色名 points varchar
	 * (10) 充值金额 orderid varchvar(20) 充值订单号 price varchvar(10) 实际金额
	 */
	public String paySendPoints(String serverId, String user, String points, String orderId, String price)
			throws UnknownHostException, IOException {
		// Differs from sendPoints only by the command name and the 10-character price field at
		// body offset 60.
		String cmdName = "SXPAYGIFT";
		byte[] data = getPaySendPointsBody(serverId, user, points, orderId, price);
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		if (receiveData != null && receiveData.length > 10)
			return new String(Arrays.copyOfRange(receiveData, 10, 12));
		return null;
	}

	public String queryOrderId(String orderId) throws UnknownHostException, IOException {
		String cmdName = "Q_ORDER";
		// The order id is sent as is, without a fixed width, so the body and frame lengths follow
		// its byte count. An empty id sends no body bytes.
		byte[] data = orderId.getBytes();
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		if (receiveData != null && receiveData.length > 10)
			return new String(Arrays.copyOfRange(receiveData, 10, 12));
		return null;
	}

	public String sendNewActiveCard(String user, String locationID, String serverId, String pid)
			throws UnknownHostException, IOException {
		String cmdName = "SX_NEWCARD";
		byte[] data = getNewActiveCardBody(user, locationID, serverId, pid);
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		// "99" is the result when the reply has 10 bytes or fewer, so this method returns a code
		// rather than null.
		String code = "99";
		if (receiveData != null && receiveData.length > 10) {
			// Trimmed, so a code padded with spaces comes back without them.
			code = new String(Arrays.copyOfRange(receiveData, 10, 12)).trim();
		}
		return code;
	}

	/**
	 * Sends location, server, a 20-character date-time text and a count. The reply body from byte
	 * 10 goes to LabourUnionResult.
	 */
	public LabourUnionResult labourUnionList(String locationID, String serverId, String dDateTime, String iNum)
			throws UnknownHostException, IOException {
		String cmdName = "SXLABUNION";
		byte[] data = getLabourUnionBody(locationID, serverId, dDateTime, iNum);
		byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName, data);
		if (receiveData != null && receiveData.length > 10)
			return new LabourUnionResult(Arrays.copyOfRange(receiveData, 10, receiveData.length));
		return null;

	}

	/**
	 * The body is 50 bytes: locationID 0-9, serverId 10-19, dDateTime 20-39 and iNum 40-49. Each
	 * field is formatted to its width with fill char 32, a space, and exactly that many bytes are
	 * copied. The formatted text must therefore give at least that many bytes.
	 */
	private byte[] getLabourUnionBody(String locationID, String serverId, String dDateTime, String iNum) {
		byte[] labourUnionBody = new byte[50];
		dDateTime = CommonUtil.formatString(dDateTime, 20, (char) 32, true);
		locationID = CommonUtil.formatString(locationID, 10, (char) 32, true);
		serverId = CommonUtil.formatString(serverId, 10, (char) 32, true);
		iNum = CommonUtil.formatString(iNum, 10, (char) 32, true);
		// locationID
		System.arraycopy(locationID.getBytes(), 0, labourUnionBody, 0, 10);
		// serverId
		System.arraycopy(serverId.getBytes(), 0, labourUnionBody, 10, 10);
		// dDateTime
		System.arraycopy(dDateTime.getBytes(), 0, labourUnionBody, 20, 20);
		// iNum
		System.arraycopy(iNum.getBytes(), 0, labourUnionBody, 40, 10);
		return labourUnionBody;
	}

	/**
	 * Uses the same 50-byte layout as the labour union body, with user in the 20-byte slot at
	 * offset 20.
	 */
	private byte[] getNewActiveCardBody(String user, String locationID, String serverId, String pid) {
		byte[] cardBody = new byte[50];
		// user is encoded as GBK below, where each Chinese character takes two bytes, and only the
		// first 20 bytes are copied.
		user = CommonUtil.formatString(user, 20, (char) 32, true);
		locationID = CommonUtil.formatString(locationID, 10, (char) 32, true);
		serverId = CommonUtil.formatString(serverId, 10, (char) 32, true);
		pid = CommonUtil.formatString(pid, 10, (char) 32, true);
		// locationID
		System.arraycopy(locationID.getBytes(), 0, cardBody, 0, 10);
		// serverId
		System.arraycopy(serverId.getBytes(), 0, cardBody, 10, 10);
		// user
		System.arraycopy(user.getBytes(Charset.forName("GBK")), 0, cardBody, 20, 20);
		// pid
		System.arraycopy(pid.getBytes(), 0, cardBody, 40, 10);
		return cardBody;
	}

	private byte[] getRoleTopBody(String superServerId, String lowerServerId, String year, String month, String day,
			String hour, String minute, String second) {
		// The body is 34 bytes: two 10-byte server ids, then year at 20-23 and 2-byte slots at 24,
		// 26, 28, 30 and 32 for month through second. That is 10 + 10 + 4 + 5×2 = 34.
		byte[] roleTopBody = new byte[34];
		// 34位
		superServerId = CommonUtil.formatString(superServerId, 10, (char) 32, true);
		lowerServerId = CommonUtil.formatString(lowerServerId, 10, (char) 32, true);
		year = CommonUtil.formatString(year, 4, (char) 32, true);
		month = CommonUtil.formatString(month, 2, (char) 32, true);
		day = CommonUtil.formatString(day, 2, (char) 32, true);
		hour = CommonUtil.formatString(hour, 2, (char) 32, true);
		minute = CommonUtil.formatString(minute, 2, (char) 32, true);
		second = CommonUtil.formatString(second, 2, (char) 32, true);
		// superServerId
		System.arraycopy(superServerId.getBytes(), 0, roleTopBody, 0, 10);
		// lowerServerId
		System.arraycopy(lowerServerId.getBytes(), 0, roleTopBody, 10, 10);
		// year
		System.arraycopy(year.getBytes(), 0, roleTopBody, 20, 4);
		// month
		System.arraycopy(month.getBytes(), 0, roleTopBody, 24, 2);
		// day
		System.arraycopy(day.getBytes(), 0, roleTopBody, 26, 2);
		// hour
		System.arraycopy(hour.getBytes(), 0, roleTopBody, 28, 2);
		// minute
		System.arraycopy(minute.getBytes(), 0, roleTopBody, 30, 2);
		// second
		System.arraycopy(second.getBytes(), 0, roleTopBody, 32, 2);
		return roleTopBody;
	}

	/**
	 * The body is 40 bytes: superServerId 0-9, lowerServerId 10-19 and the GBK-encoded user 20-39.
	 */
	private byte[] getRoleLevelBody(String superServerId, String lowerServerId, String user) {
		byte[] roleLevelBody = new byte[40];
		superServerId = CommonUtil.formatString(superServerId, 10, (char) 32, true);
		lowerServerId = CommonUtil.formatString(lowerServerId, 10, (char) 32, true);
		user = CommonUtil.formatString(user, 20, (char) 32, true);
		System.arraycopy(superServerId.getBytes(), 0, roleLevelBody, 0, 10);
		System.arraycopy(lowerServerId.getBytes(), 0, roleLevelBody, 10, 10);
		System.arraycopy(user.getBytes(Charset.forName("GBK")), 0, roleLevelBody, 20, 20);
		return roleLevelBody;
	}

	/**
	 * The body is 60 bytes: server ids at 0 and 10, GBK user at 20-39, item id at 40-49 and
	 * from-type at 50-59.
	 */
	private byte[] getSendGoodsBody(String superServerId, String lowerServerId, String user, String strItemID,
			String strFromType) {
		byte[] sendGoodsBody = new byte[60];
		superServerId = CommonUtil.formatString(superServerId, 10, (char) 32, true);
		lowerServerId = CommonUtil.formatString(lowerServerId, 10, (char) 32, true);
		user = CommonUtil.formatString(user, 20, (char) 32, true);
		strItemID = CommonUtil.formatString(strItemID, 10, (char) 32, true);
		strFromType = CommonUtil.formatString(strFromType, 10, (char) 32, true);
		// superServerId
		System.arraycopy(superServerId.getBytes(), 0, sendGoodsBody, 0, 10);
		// lowerServerId
		System.arraycopy(lowerServerId.getBytes(), 0, sendGoodsBody, 10, 10);
		// user
		System.arraycopy(user.getBytes(Charset.forName("GBK")), 0, sendGoodsBody, 20, 20);
		// strItemID
		System.arraycopy(strItemID.getBytes(), 0, sendGoodsBody, 40, 10);
		// strFromType
		System.arraycopy(strFromType.getBytes(), 0, sendGoodsBody, 50, 10);
		return sendGoodsBody;
	}

	/**
	 * The body is 60 bytes: serverId 0-9, GBK user 10-29, points 30-39 and orderId 40-59. Here the
	 * user starts at 10, not at 20 as in the server-pair bodies.
	 */
	private byte[] getSendPointsBody(String serverId, String user, String points, String orderId) {
		byte[] sendPointsBody = new byte[60];
		serverId = CommonUtil.formatString(serverId, 10, (char) 32, true);
		user = CommonUtil.formatString(user, 20, (char) 32, true);
		points = CommonUtil.formatString(points, 10, (char) 32, true);
		orderId = CommonUtil.formatString(orderId, 20, (char) 32, true);
		// serverID
		System.arraycopy(serverId.getBytes(), 0, sendPointsBody, 0, 10);
		// user
		System.arraycopy(user.getBytes(Charset.forName("GBK")), 0, sendPointsBody, 10, 20);
		// points
		System.arraycopy(points.getBytes(), 0, sendPointsBody, 30, 10);
		// orderId
		System.arraycopy(orderId.getBytes(), 0, sendPointsBody, 40, 20);
		return sendPointsBody;
	}

	/*
	 * serverID+user+points+orderid+price
	 */
	private byte[] getPaySendPointsBody(String serverId, String user, String points, String orderId, String price) {
		// The body is 70 bytes: the 60-byte points layout followed by price at 60-69.
		byte[] sendPointsBody = new byte[70];
		serverId = CommonUtil.formatString(serverId, 10, (char) 32, true);
		user = CommonUtil.formatString(user, 20, (char) 32, true);
		points = CommonUtil.formatString(points, 10, (char) 32, true);
		orderId = CommonUtil.formatString(orderId, 20, (char) 32, true);
		price = CommonUtil.formatString(price, 10, (char) 32, true);
		// serverID
		System.arraycopy(serverId.getBytes(), 0, sendPointsBody, 0, 10);
		// user
		System.arraycopy(user.getBytes(Charset.forName("GBK")), 0, sendPointsBody, 10, 20);
		// points
		System.arraycopy(points.getBytes(), 0, sendPointsBody, 30, 10);
		// orderId
		System.arraycopy(orderId.getBytes(), 0, sendPointsBody, 40, 20);
		// price
		System.arraycopy(price.getBytes(), 0, sendPointsBody, 60, 10);
		return sendPointsBody;
	}

	/**
	 * The frame sent is a 4-digit length, gameId, command, body and a 32-byte check code; the
	 * length counts everything after itself. The reply is 4 ASCII digits giving the count of bytes
	 * that follow, then those bytes, which are all returned.
	 */
	private byte[] sendRequest(String host, int port, String gameId, byte[] secretKeyBytes, String cmdName, byte[] cmdBody)
			throws UnknownHostException, IOException {
		cmdName = CommonUtil.formatString(cmdName, 10, (char) 32, true);
		byte[] cmdData = cmdName.getBytes();
		// A null body is treated as empty: nothing is copied and the frame holds only the fixed
		// fields.
		int cmdBodyLength = cmdBody == null ? 0 : cmdBody.length;

		byte[] cptvrfCodeBf = new byte[cmdName.length() + 10 + cmdBodyLength + secretKeyBytes.length];
		// gameID
		gameId = CommonUtil.formatString(gameId, 10, (char) 32, true);
		System.arraycopy(gameId.getBytes(), 0, cptvrfCodeBf, 0, 10);
		// Cmd
		System.arraycopy(cmdData, 0, cptvrfCodeBf, 10, 10);
		// CmdData
		if (cmdBody != null && cmdBody.length != 0) {
			System.arraycopy(cmdBody, 0, cptvrfCodeBf, 20, cmdBodyLength);
		}
		// SecretKey
		System.arraycopy(secretKeyBytes, 0, cptvrfCodeBf, 20 + cmdBodyLength, 16);
		// The check code covers gameId, command, body and the first 16 key bytes, but not the
		// length prefix; the key itself is never sent. Exactly 32 bytes of its hex text go into
		// the frame, matching a 16-byte MD5 digest at two hex digits per byte.
		byte[] cptVrfCodeAft = MD5Util.MD5Encode(cptvrfCodeBf);
		// PayCode
		String vrfCode = CommonUtil.byteArrayToHexString(cptVrfCodeAft);
		// 52 is 10 for gameId + 10 for the command + 32 for the check code. For example, the
		// 40-byte role level body gives 92, the prefix "0092" and a 96-byte frame.
		int bodyLength = 52 + cmdBodyLength;
		byte[] lengthArray = getLengthArray(bodyLength);
		byte[] sendData = new byte[bodyLength + 4];
		// Length
		System.arraycopy(lengthArray, 0, sendData, 0, 4);
		// gameID
		System.arraycopy(gameId.getBytes(), 0, sendData, 4, 10);
		// Cmd
		System.arraycopy(cmdData, 0, sendData, 14, 10);
		// CmdData
		if (cmdBody != null && cmdBody.length != 0) {
			System.arraycopy(cmdBody, 0, sendData, 24, cmdBodyLength);
		}
		// PayCode
		System.arraycopy(vrfCode.getBytes(), 0, sendData, 24 + cmdBodyLength, 32);
		// A new connection is opened for each request and closed in finally, whether the exchange
		// succeeds or throws.
		Socket socket = new Socket(host, port);
		try {
			// Reads that block longer than 40 seconds throw SocketTimeoutException.
			socket.setSoTimeout(40000);
			OutputStream output = socket.getOutputStream();
			output.write(sendData);
			byte[] length = new byte[4];
			DataInputStream input = new DataInputStream(socket.getInputStream());
			input.readFully(length);
			// The 4 length bytes are parsed as decimal text, so a non-digit prefix throws
			// NumberFormatException. readFully then throws EOFException if the peer closes before
			// that many bytes arrive.
			byte[] receiveData = new byte[Integer.parseInt(new String(length))];
			input.readFully(receiveData);
			return receiveData;
		} finally {
			socket.close();
		}
	}

	/**
	 * Left-pads the decimal length with '0' to four characters. For example, 92 becomes "0092" and
	 * 1234 stays "1234".
	 */
	private byte[] getLengthArray(int bodyLength) {
		String lengthStr = String.valueOf(bodyLength);
		for (int i = lengthStr.length(); i < 4; i++) {
			lengthStr = "0" + lengthStr;
		}
		return lengthStr.getBytes();
	}

	/**
	 * Sends one order query to a local port with fixed settings. It prints the returned code, or
	 * the stack trace of a network failure.
	 */
	public static void main(String[] args) {
		SXActiveProxy client = new SXActiveProxy("localhost", 48633, "aaaaabbbbbccccc8", "00024");
		try {
			System.out.println(client.queryOrderId("A000000000000000001"));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
