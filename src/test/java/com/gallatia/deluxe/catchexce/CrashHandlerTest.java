/*
 * Checks that the default uncaught-exception handler, installed when the application starts,
 * writes a crash report and then tries to end the process. NoExit reports whether System.exit was
 * attempted, and the test then looks for the report in CrashHandler's error directory.
 */
package com.gallatia.deluxe.catchexce;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import com.gallatia.deluxe.testutil.NoExit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionLeavesReport() throws Exception {
	// MyApplication has started the handler. After the report it kills the process, harmless in
	// the host, and calls System.exit(0), which NoExit refuses.
	assertTrue("the handler did not end the process", NoExit.tried(() -> Thread.getDefaultUncaughtExceptionHandler()
		.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"))));
	// ERROR_DIR is private and static, so it is read through reflection.
	File dir = new File((String) ReflectionHelpers.getStaticField(CrashHandler.class, "ERROR_DIR"));
	assertTrue(dir.getPath().endsWith("/bubbleshooterdeluxes/errorlog"));
	// The directory can hold reports from earlier runs, so only the one carrying this exception's
	// message counts.
	for (File report : dir.listFiles()) {
	    String text = new String(Files.readAllBytes(report.toPath()));
	    if (text.contains("IllegalStateException: boom")) {
		// Four digits and then five groups of an underscore and two digits.
		assertTrue(report.getName().matches("crash-\\d{4}(_\\d\\d){5}\\.txt"));
		assertTrue(text.startsWith("Time: ") && text.contains("Phone :" + Build.MODEL));
		return;
	    }
	}
	fail("no report");
    }
}
