package com.privera.android.horque.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.helpshift.exceptions.InstallException;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftBridgeTest
{
	@Before
	public void reset()
	{
		ShadowNativeBindings.reset();
	}

	@Test
	public void customDataAndCountCommandsAreTaken()
	{
		Robolectric.buildActivity(HorqueActivity.class).setup();
		assertTrue(NativeBindings.HandleNativeCommand("HELPSHIFT_INIT_CUSTOM_DATA"));
		assertTrue(NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_DATA", "level", "12"));
		assertTrue(NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_TAG", "vip"));
		assertTrue(NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_CONTACTUS", "hide"));
		assertTrue(NativeBindings.HandleNativeCommand("HELPSHIFT_END_CUSTOM_DATA"));
		assertTrue(NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT"));
		assertEquals(Collections.<Object>singletonList(0), ShadowNativeBindings.results);
	}

	@Test
	public void unusableCredentialsAreRefused()
	{
		String[][] credentials = {{"", "support.example.com", "app_1"}, {"key", "bad domain", "app_1"}, {"key", "support.example.com", null}};
		for (String[] c : credentials)
		{
			try
			{
				com.helpshift.b_2.a(RuntimeEnvironment.getApplication(), c[0], c[1], c[2], new HashMap<String, Object>());
				fail("installed with " + c[0] + " " + c[1] + " " + c[2]);
			}
			catch (InstallException expected)
			{
			}
		}
	}
}
