package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.ObjectField;
import com.yandex.metrica.YandexMetrica;

import java.util.Collections;
import java.util.Map;

/**
 * AppMetrica: asks AppMetrica for its device id, then hands on AppMetrica's attribution map, found
 * by a search from the app's context, with that id.
 */
public final class MetricaDeviceReporter implements ContextInitializer {
    static final String PACKAGE = "com.yandex.metrica";

    private Context context;

    @Override
    public final void initialize(Context context, AdRecord record) {
        this.context = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new RegisterTask(this, record));
    }

    static Context getContext(MetricaDeviceReporter reporter) {
        return reporter.context;
    }

    static void requestDeviceId(MetricaDeviceReporter reporter, AdRecord record) {
        YandexMetrica.requestAppMetricaDeviceID(new DeviceIdListener(reporter, record));
    }

    /** AppMetrica's attribution map, or null when the search finds none. */
    static Map findAttribution(MetricaDeviceReporter reporter) {
        ObjectField<Map> field = new ReflectiveFieldFinder().findField(reporter.context,
                new MapFieldChecker(reporter), new ContextFieldGetter(reporter),
                Collections.singletonList(PACKAGE), 4, false);
        return field == null ? null : field.getValue();
    }
}
