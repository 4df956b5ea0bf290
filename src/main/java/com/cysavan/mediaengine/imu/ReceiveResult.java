/*
 * Holds one reply: the echoed command prefix, then its payload.
 */
package com.cysavan.mediaengine.imu;

public class ReceiveResult {
	String[] data = new String[2];
}
