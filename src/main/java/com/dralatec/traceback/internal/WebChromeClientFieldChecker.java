package com.dralatec.traceback.internal;

import android.webkit.WebChromeClient;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class WebChromeClientFieldChecker implements ObjectFieldChecker {
	@Override
	public final boolean check(ObjectField field) {
		Class clazz = WebChromeClient.class;
		return clazz.equals(field.getField().getType());
	}
}
