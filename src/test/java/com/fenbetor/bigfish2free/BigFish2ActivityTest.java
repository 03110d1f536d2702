/*
 * Starts the game once and checks that every class in TestStart.PLUGINS then returns a non-null
 * instance(). The simple class name serves as the failure message.
 */
package com.fenbetor.bigfish2free;

import com.fenbetor.TestStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BigFish2ActivityTest
{
	@Test
	public void startCreatesEveryPlugin() throws Exception
	{
		TestStart.start();
		for (Class<?> plugin : TestStart.PLUGINS)
		{
			Method instance = plugin.getMethod("instance");
			assertNotNull(plugin.getSimpleName(), instance.invoke(null));
		}
	}
}
