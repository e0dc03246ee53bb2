package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest
{
	@Test
	public void startsAndAnswersTheGame()
	{
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		assertEquals(activity, HorqueActivity.getInstance());
		assertTrue(NativeBindings.HandleNativeCommand("COMMERCE_CHECK_AVAILABLE"));
		System.out.println(ShadowNativeBindings.takeMessages());
	}
}
