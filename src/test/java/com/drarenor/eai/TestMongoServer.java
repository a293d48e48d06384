/*
 * Extends the mongo-java-server memory backend so that saslStart and saslContinue run a
 * SCRAM-SHA-1 exchange for one configured user, while every other command goes to the plain
 * in-memory backend. The first message records the client-first part and answers with a combined
 * nonce, a fixed salt and 4096 iterations. The second rebuilds the auth message from what was
 * stored for that channel, checks the client proof and answers the server signature; any failure
 * becomes an authentication-failed reply.
 */
package com.drarenor.eai;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An in-memory MongoDB wire-protocol server (mongo-java-server) that signs in one user by
 * SCRAM-SHA-1, the way DWFasyncMongoAutoConfiguration's client authenticates.
 * Start: java -cp target/test-classes:$(cat target/cp.txt) com.drarenor.eai.TestMongoServer port user password
 */
public class TestMongoServer extends MemoryBackend {

	/**
	 * A fixed salt, so a given user and password always derive the same salted password.
	 */
	private static final byte[] SALT = "dw-test-salt".getBytes(StandardCharsets.UTF_8);

	private final String user;
	private final String password;
	/** Per connection: the client-first-bare and server-first messages of its conversation. */
	private final Map<Channel, String> conversations = new ConcurrentHashMap<>();

	TestMongoServer(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Binds to loopback on the given port, 0 for a free one, and returns the bound address for
	 * clients.
	 */
	public static InetSocketAddress start(int port, String user, String password) {
		MongoServer server = new MongoServer(new TestMongoServer(user, password));
		server.bind("127.0.0.1", port);
		return server.getLocalAddress();
	}

	public static void main(String[] args) {
		System.out.println("MongoDB stand-in on " + start(Integer.parseInt(args[0]), args[1], args[2]));
	}

	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		// Only the two SASL commands are intercepted.
		if (!command.equalsIgnoreCase("saslStart") && !command.equalsIgnoreCase("saslContinue"))
			return super.handleCommand(channel, database, command, query);
		try {
			// The SCRAM message travels as a binary payload and is read as UTF-8 text.
			return sasl(channel, new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Any exception, including the SecurityException on a wrong user or proof, becomes a
			// reply with ok 0.
			return new Document("ok", 0.0).append("code", 18).append("errmsg", "Authentication failed.");
		}
	}

	private Document sasl(Channel channel, String message) throws Exception {
		// A gs2 header n,, without channel binding marks the client-first message; anything else
		// is taken as client-final.
		if (message.startsWith("n,,")) {
			String clientFirst = message.substring(3);
			// The trailing comma keeps a longer name that starts with the user's name from
			// passing.
			if (!clientFirst.startsWith("n=" + user + ","))
				throw new SecurityException();
			// The server nonce is the client's r= value with a random UUID appended, followed by
			// the base64 salt and the iteration count.
			String serverFirst = clientFirst.substring(clientFirst.indexOf("r=")) + UUID.randomUUID()
					+ ",s=" + Base64.getEncoder().encodeToString(SALT) + ",i=4096";
			// Stored per channel as client-first-bare,server-first, the first two parts of the
			// auth message.
			conversations.put(channel, clientFirst + "," + serverFirst);
			return reply(serverFirst, false);
		}
		// client-final-without-proof is everything before the last ,p=.
		String withoutProof = message.substring(0, message.lastIndexOf(",p="));
		String authMessage = conversations.remove(channel) + "," + withoutProof;
		// The SCRAM-SHA-1 password in MongoDB is the hex MD5 of user:mongo:password, not the raw
		// password.
		String hashed = HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
				.digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
		// Salted password: PBKDF2 with HMAC-SHA1, the fixed salt, 4096 rounds and 160 bits, the
		// SHA-1 output size.
		byte[] salted = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(hashed.toCharArray(), SALT, 4096, 160)).getEncoded();
		byte[] clientKey = hmac(salted, "Client Key");
		// The expected proof is HMAC(SHA-1(ClientKey), authMessage) XORed byte by byte with
		// ClientKey; both are 20 bytes.
		byte[] proof = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
		for (int i = 0; i < proof.length; i++)
			proof[i] ^= clientKey[i];
		if (!Arrays.equals(proof, Base64.getDecoder().decode(message.substring(message.lastIndexOf(",p=") + 3))))
			throw new SecurityException();
		// The server signature HMAC(ServerKey, authMessage) lets the client verify the server;
		// done is true because the exchange ends here.
		return reply("v=" + Base64.getEncoder().encodeToString(hmac(hmac(salted, "Server Key"), authMessage)), true);
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static Document reply(String payload, boolean done) {
		// conversationId is always 1; the per-channel state lives in conversations.
		return new Document("conversationId", 1).append("done", done)
				.append("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8))).append("ok", 1.0);
	}
}
