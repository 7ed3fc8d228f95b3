/*
 * Runs the tests under Robolectric with a class-loader setup that keeps org.apache.http outside
 * the instrumented sandbox.
 */
package com.dallanex.upay;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * 测试运行器：android-all 自带的旧版 org.apache.http 类会先于 httpclient 4.5 载入，
 * 这里让沙箱不接管 org.apache.http，网络层才能用 httpclient 4.5。
 */
public class UpayTestRunner extends RobolectricTestRunner {
	public UpayTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default per-method configuration and adds only this exclusion, so every
		// other Robolectric setting still applies.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
