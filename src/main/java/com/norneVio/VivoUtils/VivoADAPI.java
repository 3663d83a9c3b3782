/*
 * Holds one process-wide instance, created on the first getInstance call, that initializes the
 * vivo ad SDK at most once with the application context. A null activity or an id shorter than two
 * characters is ignored and leaves the SDK uninitialized, so a later call can retry.
 */
package com.norneVio.VivoUtils;

import android.app.Activity;

import com.vivo.mobilead.manager.VivoAdManager;

public class VivoADAPI {

    private static VivoADAPI instance = null;

    private boolean inited=false;

    public static VivoADAPI getInstance()
    {
        if(instance==null) {
            instance = new VivoADAPI ();
        }
        return instance;
    }

    public void init(Activity context,String appid)
    {
        if(inited)
            return;

        if(context==null)
            return;
        if(appid==null || appid.length()<2)
            return;

        VivoAdManager.getInstance().init(context.getApplication(), appid);
        inited=true;
    }

    public boolean isInited()
    {
        return inited;
    }

}
