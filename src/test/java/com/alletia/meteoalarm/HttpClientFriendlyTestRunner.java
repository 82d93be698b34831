/*
 * Robolectric runner that changes only the class loader's instrumentation rules; the app's tests
 * use it through @RunWith.
 */
package com.alletia.meteoalarm;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Leaves org.apache.http to the class path: android-all's old copies would shadow httpclient
 * 4.5.14, which SAppChecker uses.
 */
public class HttpClientFriendlyTestRunner extends RobolectricTestRunner {
    public HttpClientFriendlyTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own config so its other rules stay. The package rule covers
        // org.apache.http and its subpackages, and AllowAllHostnameVerifier is named as a class as
        // well.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier")
                .build();
    }
}
