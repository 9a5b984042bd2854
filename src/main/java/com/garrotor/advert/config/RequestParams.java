package com.garrotor.advert.config;

/**
 * Arguments of a config request.
 */
public class RequestParams {

	public String partnerKeyword;
	public String configUrl;
	public String deviceId;
}
