// Stand-in for the GetJar SDK (an offer-wall and payment service, not rebuilt): it answers unpaid,
// and its licence check always refuses.
package com.getjar.sdk.response;

import java.util.HashMap;
import java.util.Map;

public class DeviceUnsupportedResponse extends Response {
	private final HashMap<String, String> deviceMetadata;

	public DeviceUnsupportedResponse(HashMap<String, String> deviceMetadata) {
		this.deviceMetadata = deviceMetadata;
	}

	public Map<String, String> getDeviceMetadata() {
		return deviceMetadata;
	}
}
