/*
 * Shared base for the app's tests. Every subclass runs under Runner. The class hook makes sure the
 * shared StubServer exists, and before each test its store is reset and UIUtils.SavePath points at
 * the current external storage folder. waitFor lets tests wait until background work and posted
 * main-thread tasks have finished.
 */
package com.vallevia.realcast;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import android.os.Environment;
import android.os.Looper;

import com.vallevia.realcast.util.UIUtils;

import stubserver.StubServer;

/**
 * Base of the app's Robolectric tests: one replacement server (stubs/server) per JVM, on a free
 * loopback port that the system property realcast.server names before util.ServerUrl loads; its
 * store is put back to the seed before each test.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * Robolectric's runner, with the server's classes left to the JVM's own class loader, so
	 * that every sandbox shares the one server.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("stubserver.").build();
		}
	}

	@BeforeClass
	public static void startServer() {
		// Calling server() here starts the shared server before any test of the class runs.
		server();
	}

	@Before
	public void resetServer() {
		server().reset();
		// each test has its own storage folder
		UIUtils.SavePath = Environment.getExternalStorageDirectory().getPath() + "/realcast/";
	}

	/** The replacement server */
	protected static StubServer server() {
		return StubServer.shared();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// The 10 000 ms deadline is checked only after the condition, so a condition that holds on
		// the last pass still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs every task queued on the main looper so far, so results posted from
			// other threads are delivered before the condition is checked; the 20 ms sleep gives
			// those threads time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
