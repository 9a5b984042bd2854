package com.garrotor.advert.payload;

import org.json.JSONObject;

class CapabilitiesPayload extends Report {

	/**
	 * "N/A" is sent when no value has been assigned before serializing.
	 */
	String capabilities = "N/A";
	String mode = "N/A";

	CapabilitiesPayload(String sid) {
		super(sid);
	}

	@Override
	JSONObject toJsonBody() throws Exception {
		JSONObject body = new JSONObject();
		body.put("capabilities", capabilities);
		body.put("mode", mode);
		return body;
	}

}
