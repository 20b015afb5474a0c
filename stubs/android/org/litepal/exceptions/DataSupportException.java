/*
 * Stand-in for LitePal's DataSupportException: a failed store operation (see DataSupport).
 */
package org.litepal.exceptions;

public class DataSupportException extends RuntimeException {

	public DataSupportException(String message) {
		super(message);
	}
}
