/*
 * Checked exception that carries just a message; WeiboApi throws it for HTTP, JSON and I/O
 * failures.
 */
package com.brivato.weibo;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
