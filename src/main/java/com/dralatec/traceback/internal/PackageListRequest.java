package com.dralatec.traceback.internal;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the installed apps whose packages are asked about and hands their names on.
 */
final class PackageListRequest implements PackageHelper.ApplicationInfosCallback {

    private final List<String> packages;
    private final PackageHelper.PackageNamesCallback callback;

    PackageListRequest(PackageHelper helper, List<String> packages, PackageHelper.PackageNamesCallback callback) {
        this.packages = packages;
        this.callback = callback;
    }

    @Override
    public final void onApplicationInfos(List<ApplicationInfo> applicationInfos) {
        List<String> installed = new ArrayList<>();
        for (ApplicationInfo info : applicationInfos) {
            if (packages.contains(info.packageName)) {
                installed.add(info.packageName);
            }
        }
        callback.onPackageNames(installed);
    }
}
