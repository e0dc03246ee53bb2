/*
 * Sets up the billing service for Robolectric tests. install makes the package manager resolve the
 * billing intent to a service entry, and makes bindService for that intent connect to the returned
 * InAppBillingService instance. Whatever binds afterwards gets this same instance. The second
 * overload also loads products from a tab-separated file.
 */
package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.InAppBillingService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Puts the billing stand-in on the device the way the Play Store is there: its service intent
 * resolves, and binding it connects to the stand-in.
 */
class PlayStore
{
	static InAppBillingService install(Application app)
	{
		InAppBillingService service = new InAppBillingService(app);
		// Both the action and the package are set, matching the intent the service lookup and
		// binding use.
		Intent intent = new Intent(InAppBillingService.ACTION).setPackage(InAppBillingService.PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = InAppBillingService.PACKAGE;
		info.serviceInfo.name = InAppBillingService.class.getName();
		// Without this entry the billing intent resolves to no service.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()), service);
		return service;
	}

	/**
	 * The same, with the products of a file: "sku<TAB>title<TAB>price" a line.
	 */
	static InAppBillingService install(Application app, File products) throws IOException
	{
		InAppBillingService service = install(app);
		for (String line : Files.readAllLines(products.toPath()))
		{
			// Only lines with exactly three tab-separated fields that do not start with "#" become
			// products. For example, "gems\tGems\t0.99" adds sku gems, while a blank line gives
			// one field and is skipped.
			String[] product = line.split("\t");
			if (product.length == 3 && !line.startsWith("#"))
				service.addProduct(product[0], product[1], product[2]);
		}
		return service;
	}
}
