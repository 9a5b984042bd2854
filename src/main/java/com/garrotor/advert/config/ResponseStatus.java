package com.garrotor.advert.config;

/**
 * The "status" section of a config response; code 0 is success.
 */
public class ResponseStatus {

	public int code;
	public String message;
}
