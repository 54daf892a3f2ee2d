/*
 * Starts the stub game server once, on a free port in a daemon thread, and shares one client built
 * with the same key and game id across all tests. The server's order and card sets persist between
 * tests, so each test that expects a duplicate code uses its own order or card id.
 */
package com.cyvolio.serverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvolio.mojie.issendgift.LabourUnionResult;
import com.cyvolio.mojie.issendgift.RoleLevel;
import com.cyvolio.mojie.issendgift.RoleTopReturn;
import com.cyvolio.server.common.util.CommonUtil;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import sxgame.SXGameServer;

// each job through SXActiveProxy against the game's server stand-in in stubs/
public class SXActiveProxyTest {
	private static SXActiveProxy client;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the client.
		ServerSocket socket = new ServerSocket(0);
		// The key and game id must match the client's, or the stub answers code 01.
		SXGameServer server = new SXGameServer("aaaaabbbbbccccc8", "00024", "stubs/roles.txt");
		Thread thread = new Thread(() -> server.serve(socket));
		// Daemon, so the endless serve loop does not keep the JVM running after the tests.
		thread.setDaemon(true);
		thread.start();
		client = new SXActiveProxy("localhost", socket.getLocalPort(), "aaaaabbbbbccccc8", "00024");
	}

	@Test
	public void roleLevel() throws Exception {
		RoleLevel role = client.getRoleLevel("0", "1", "alice");
		assertEquals("Code:00,RoleName:张无忌,RoleLevel:45", role.toString());
		RoleLevel unknown = client.getRoleLevel("0", "1", "nobody");
		assertEquals("02", unknown.getCode());
		assertNull(unknown.getRoleName());
		// a user name sent in GBK
		assertEquals("Code:00,RoleName:周芷若,RoleLevel:41", client.getRoleLevel("0", "2", "周芷若").toString());
	}

	@Test
	public void roleTop() throws Exception {
		RoleTopReturn top = client.getRoleTop("0", "1", "2026", "12", "16", "10", "00", "00");
		assertEquals("Code:00,RoleTopList:[RoleName:Bob,Top:1,User:bob, RoleName:张无忌,Top:2,User:alice, "
				+ "RoleName:小龙女,Top:3,User:carol, RoleName:Dave,Top:4,User:dave]", top.toString());
		// an empty ranking, an entry short of its fields
		String payCode = String.format("%32s", "");
		assertEquals("Code:00,RoleTopList:[]", new RoleTopReturn(("00" + payCode).getBytes()).toString());
		// Ann|2 lacks the user field and is left out of the list.
		assertEquals("Code:00,RoleTopList:[RoleName:Bob,Top:1,User:bob]",
				new RoleTopReturn(("00Bob|1|bob，Ann|2" + payCode).getBytes("GBK")).toString());
		// an answer that comes in two segments
		ServerSocket socket = new ServerSocket(0);
		new Thread(() -> {
			try (Socket answer = socket.accept()) {
				new DataInputStream(answer.getInputStream()).readFully(new byte[90]);
				// 0053 counts SX_ROLETOP (10), 00Bob|1| (8), bob (3) and the 32 spaces.
				answer.getOutputStream().write("0053SX_ROLETOP00Bob|1|".getBytes());
				// The pause splits the answer, so the client must keep reading until all 53
				// announced bytes arrive.
				Thread.sleep(200);
				answer.getOutputStream().write(("bob" + payCode).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		assertEquals("Code:00,RoleTopList:[RoleName:Bob,Top:1,User:bob]",
				new SXActiveProxy("localhost", socket.getLocalPort(), "aaaaabbbbbccccc8", "00024")
						.getRoleTop("0", "1", "2026", "12", "16", "10", "00", "00").toString());
	}

	@Test
	public void sendGoods() throws Exception {
		assertEquals("00", client.sendGoods("0", "1", "bob", "I100", "1"));
	}

	@Test
	public void sendPoints() throws Exception {
		assertEquals("00", client.sendPoints("1", "bob", "100", "A1"));
		// The same order id A1 a second time gives the duplicate code 03.
		assertEquals("03", client.sendPoints("1", "bob", "100", "A1"));
	}

	@Test
	public void payGiftThenQueryOrder() throws Exception {
		// B1 is unknown before the paid gift and found after it.
		assertEquals("02", client.queryOrderId("B1"));
		assertEquals("00", client.paySendPoints("2", "erin", "100", "B1", "10"));
		assertEquals("00", client.queryOrderId("B1"));
	}

	@Test
	public void newActiveCard() throws Exception {
		assertEquals("00", client.sendNewActiveCard("carol", "L1", "1", "P1"));
		assertEquals("03", client.sendNewActiveCard("carol", "L1", "1", "P1"));
	}

	@Test
	public void labourUnionList() throws Exception {
		LabourUnionResult unions = client.labourUnionList("L1", "1", "2026-12-16 10:00:00", "2");
		assertEquals("00", unions.getCode());
		// Union names come back in the order the stub first met them.
		assertEquals(Arrays.asList("明教", "峨眉派"), unions.getLabourUnionList());
	}

	@Test
	public void formatStringCutsOrFills() {
		assertEquals("abcd", CommonUtil.formatString("abcdef", 4, ' ', true));
		assertEquals("ab  ", CommonUtil.formatString("ab", 4, ' ', true));
		assertEquals("00ab", CommonUtil.formatString("ab", 4, '0', false));
	}
}
