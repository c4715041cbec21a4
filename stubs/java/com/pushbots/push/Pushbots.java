// Stand-in for the Pushbots push-notification service: keeps the alias and sends nothing.
package com.pushbots.push;

import android.content.Context;

public class Pushbots {
    private static final Pushbots instancia = new Pushbots();
    private static String alias;

    public static Pushbots sharedInstance() {
        return instancia;
    }

    public void init(Context context) {
    }

    public void registerForRemoteNotifications() {
    }

    public static void setAlias(String alias) {
        Pushbots.alias = alias;
    }
}
