/*
 * Application subclass that sets up process-wide services once, before any activity starts. It
 * first builds Hawk storage without encryption, then initialises the push client and registers it
 * for remote notifications.
 */
package cl.melteno.siropcl;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;
import com.lansavio.push.Lansavio;

public class sirop extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initHawk(); // Hawk
        initLansavio(); // Lansavio
    }

    private void initHawk(){
        Hawk.init(this).setEncryption(new NoEncryption()).build();
    }

    private void initLansavio() {
        Lansavio.sharedInstance().init(this);
        Lansavio.sharedInstance().registerForRemoteNotifications();
    }
}
