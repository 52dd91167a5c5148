package com.brivato.weibo;

/**
 * The stored reply of the Sina token request.
 */
public class SinaToken {
	final String reply;

	public SinaToken(String storedReply) {
		reply = storedReply;
	}
}
