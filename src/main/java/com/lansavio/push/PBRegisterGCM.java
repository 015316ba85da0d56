/*
 * Gets a push token by registering the sender ID with Google Cloud Messaging, and reports the
 * provider as GCM.
 */
package com.lansavio.push;

import com.google.android.gms.gcm.GoogleCloudMessaging;

class PBRegisterGCM extends PBRegisterAbstractGoogle {

	@Override
	String getToken(String lansavioSenderID) throws Throwable {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(Lansavio.getContext());
		// Any exception from register propagates to the caller through the throws clause.
		return gcm.register(lansavioSenderID);

	}

	@Override
	String getProviderName() {
		return "GCM";
	}

}
