package com.dralatec.traceback.integrations.facebook;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class ViewReferenceMap extends WeakHashMap
{
    final StaticMapPatch connector;

    ViewReferenceMap(StaticMapPatch connector, Map map) {
        super(map);
        this.connector = connector;
    }

    @Override
    public final Object put(Object keyView, Object valueRef)
    {
        View view = (View) keyView;
        WeakReference ref = (WeakReference) valueRef;
        connector.owner.runOnMainThread(new WeakReferenceCleanupTask(this, ref));
        return super.put(view, ref);
    }
}
