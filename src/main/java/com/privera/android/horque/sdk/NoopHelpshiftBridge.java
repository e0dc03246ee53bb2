/*
 * Offers the same static install and onCreate entry points as HelpshiftBridge, but both bodies are
 * empty, so callers run with no effect.
 */
package com.privera.android.horque.sdk;

import android.os.Bundle;

import com.privera.android.horque.ActivityAdapter;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;

public class NoopHelpshiftBridge extends ActivityAdapter
{
    public static void install(HorqueApplication application)
    {

    }

    @Override
    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {

    }

}
