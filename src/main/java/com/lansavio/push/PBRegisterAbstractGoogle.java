package com.lansavio.push;

import android.util.Log;

/**
 * A Google push provider: fetches the device token on Lansavio's worker thread, since getToken
 * blocks, and hands it to Lansavio with the provider's name.
 */
abstract class PBRegisterAbstractGoogle {

    abstract String getToken(String lansavioSenderID) throws Throwable;

    abstract String getProviderName();

    void register(final String lansavioSenderID) {
        Lansavio.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Lansavio.sharedInstance().onRegistered(getToken(lansavioSenderID), getProviderName());
                } catch (Throwable t) {
                    Log.e("Lansavio", getProviderName() + " registration failed", t);
                }
            }
        });
    }
}
