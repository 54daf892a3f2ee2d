/*
 * A plain stand-in for the game's server that SXActiveProxy talks to; it is not that server.
 * It answers each command from a roles file (serverId|user|roleName|level|labourUnion a line)
 * and keeps the orders and activation cards it is sent in memory.
 * Run: java stubs/sxgame/SXGameServer.java [port] [key] [gameId] [rolesFile]
 */
package sxgame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SXGameServer {
	private static final String COMMA = "\uFF0C";
	private final byte[] key;
	private final String gameId;
	private final List<String[]> roles = new ArrayList<>();
	private final Set<String> orders = new HashSet<>();
	private final Set<String> cards = new HashSet<>();

	public SXGameServer(String key, String gameId, String rolesFile) throws IOException {
		this.key = key.getBytes(StandardCharsets.ISO_8859_1);
		this.gameId = gameId;
		for (String line : Files.readAllLines(Paths.get(rolesFile), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				roles.add(line.trim().split("\\|"));
			}
		}
	}

	// one request a connection, connections one after another, until the server socket is closed
	public void serve(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] length = new byte[4];
				in.readFully(length);
				byte[] request = new byte[Integer.parseInt(new String(length, StandardCharsets.ISO_8859_1))];
				in.readFully(request);
				socket.getOutputStream().write(answer(request));
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	// request: gameId(10) cmd(10) body payCode(32); answer: cmd(10) code(2) GBK text payCode(32)
	private byte[] answer(byte[] request) throws Exception {
		String req = new String(request, StandardCharsets.ISO_8859_1);
		String cmd = req.substring(10, 20);
		String payCode = md5Hex(Arrays.copyOf(request, request.length - 32));
		String result = "01";
		if (req.substring(0, 10).trim().equals(gameId) && req.endsWith(payCode)) {
			result = run(cmd.trim(), req.substring(20, req.length() - 32));
		}
		System.out.println(cmd.trim() + " " + result.substring(0, 2));
		byte[] signed = concat(cmd.getBytes(StandardCharsets.ISO_8859_1), result.getBytes(Charset.forName("GBK")));
		byte[] tail = md5Hex(signed).getBytes(StandardCharsets.ISO_8859_1);
		return concat(String.format("%04d", signed.length + tail.length).getBytes(StandardCharsets.ISO_8859_1), signed, tail);
	}

	// the answer code, then the answer's text
	private String run(String cmd, String body) {
		switch (cmd) {
		case "SX_ROLELEV": {
			String[] role = role(field(body, 10, 20), field(body, 20, 40));
			return role == null ? "02" : "00" + role[2] + "|" + role[3];
		}
		case "SX_ROLETOP": {
			List<String[]> top = onServer(field(body, 10, 20));
			top.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
			List<String> entries = new ArrayList<>();
			for (String[] role : top) {
				entries.add(role[2] + "|" + (entries.size() + 1) + "|" + role[1]);
			}
			return top.isEmpty() ? "02" : "00" + String.join(COMMA, entries);
		}
		case "SXSENDGOOD":
			System.out.println("item " + field(body, 40, 50) + " to " + field(body, 20, 40));
			return role(field(body, 10, 20), field(body, 20, 40)) == null ? "02" : "00";
		case "SX_ZSPOINT":
		case "SXPAYGIFT":
			if (role(field(body, 0, 10), field(body, 10, 30)) == null) {
				return "02";
			}
			return orders.add(field(body, 40, 60)) ? "00" : "03";
		case "Q_ORDER":
			return orders.contains(body.trim()) ? "00" : "02";
		case "SX_NEWCARD":
			return cards.add(field(body, 10, 20) + "|" + field(body, 20, 40) + "|" + field(body, 40, 50)) ? "00" : "03";
		case "SXLABUNION": {
			int count = Integer.parseInt(field(body, 40, 50));
			Set<String> unions = new LinkedHashSet<>();
			for (String[] role : onServer(field(body, 10, 20))) {
				if (unions.size() < count) {
					unions.add(role[4]);
				}
			}
			return unions.isEmpty() ? "02" : "00" + String.join(COMMA, unions);
		}
		default:
			return "01";
		}
	}

	private String[] role(String serverId, String user) {
		for (String[] role : onServer(serverId)) {
			if (role[1].equals(user)) {
				return role;
			}
		}
		return null;
	}

	private List<String[]> onServer(String serverId) {
		List<String[]> found = new ArrayList<>();
		for (String[] role : roles) {
			if (role[0].equals(serverId)) {
				found.add(role);
			}
		}
		return found;
	}

	// a fixed-width field of the body, GBK text
	private static String field(String body, int from, int to) {
		return new String(body.substring(from, to).getBytes(StandardCharsets.ISO_8859_1), Charset.forName("GBK")).trim();
	}

	private String md5Hex(byte[] data) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(data);
		return String.format("%032x", new BigInteger(1, md5.digest(key)));
	}

	private static byte[] concat(byte[]... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 48633;
		SXGameServer server = new SXGameServer(args.length > 1 ? args[1] : "aaaaabbbbbccccc8",
				args.length > 2 ? args[2] : "00024", args.length > 3 ? args[3] : "stubs/roles.txt");
		System.out.println("SXGameServer stand-in on port " + port);
		server.serve(new ServerSocket(port));
	}
}
