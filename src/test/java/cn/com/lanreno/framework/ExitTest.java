/*
 * Checks that preferences survive between starts, each start being ExitChild in its own JVM with
 * user.home in a temporary folder: read runs print key=value lines, and exit and close runs change
 * values before leaving. The order of the runs matters, as each read checks what the run before it
 * left.
 */
package cn.com.lanreno.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6: File > Exit, or closing the main window, writes the preferences to
 * ~/com.lanreno.imagesj.preferences, and the next start reads them back. Exit ends with
 * System.exit, so each start is a JVM of its own with user.home in a folder of the test.
 */
public class ExitTest {

	/**
	 * A fresh folder for each test, so the preferences in the user's real home are not touched.
	 */
	@TempDir
	Path home;

	private Map<String, String> run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-Duser.home=" + home);
		String lib = System.getProperty("java.library.path");
		if (lib != null) {
			cmd.add("-Djava.library.path=" + lib);
		}
		cmd.add("-cp");
		// The child gets this JVM's class path, so it can load ExitChild.
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(ExitChild.class.getName());
		cmd.addAll(List.of(args));
		Path out = home.resolve("out-" + args[0] + ".txt");
		// Error output goes to the same file, so a failed run's stack trace appears in the
		// assertion message.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		assertTrue(p.waitFor(90, TimeUnit.SECONDS), "the program did not end");
		String text = Files.readString(out, StandardCharsets.UTF_8);
		// ExitChild exits with 3 when the program is still running after 20 seconds, so a hang
		// fails here.
		assertEquals(0, p.exitValue(), text);
		Map<String, String> m = new HashMap<>();
		for (String line : text.split("\n")) {
			// Splits at the first '=', so values may contain one; trim drops a trailing carriage
			// return.
			int i = line.indexOf('=');
			if (i > 0) {
				m.put(line.substring(0, i), line.substring(i + 1).trim());
			}
		}
		return m;
	}

	@Test
	public void exitAndClosingTheMainWindowKeepThePreferencesForTheNextStart() throws Exception {
		File prefs = home.resolve("com.lanreno.imagesj.preferences").toFile();
		File first = Files.createDirectory(home.resolve("first")).toFile();
		File second = Files.createDirectory(home.resolve("second")).toFile();

		// A first start knows nothing yet.
		Map<String, String> fresh = run("read");
		assertEquals("null", fresh.get("lineWidth"));
		assertFalse(prefs.exists());

		run("exit", first.getPath(), "123");
		assertTrue(prefs.isFile());
		Map<String, String> read = run("read");
		assertEquals(first.getCanonicalPath(), read.get("folder"));
		assertTrue(read.get("calibration").endsWith(" 123.5"), read.get("calibration"));
		assertEquals("123,150", read.get("annotation"));
		// ExitChild selects combo index x % 7 in Object Properties and the stored line width is
		// one more: 123 % 7 = 4 gives "5".
		assertEquals(String.valueOf(123 % 7 + 1), read.get("lineWidth"));

		run("close", second.getPath(), "201");
		read = run("read");
		assertEquals(second.getCanonicalPath(), read.get("folder"));
		assertTrue(read.get("calibration").endsWith(" 201.5"), read.get("calibration"));
		assertEquals("201,150", read.get("annotation"));
		assertEquals(String.valueOf(201 % 7 + 1), read.get("lineWidth"));

		// A write that fails leaves the preferences of the last exit whole.
		run("exit", first.getPath(), "305", "unwritable");
		read = run("read");
		// Still the 201 run's values: the second folder and 201 % 7 + 1 = 6.
		assertEquals(second.getCanonicalPath(), read.get("folder"));
		assertEquals(String.valueOf(201 % 7 + 1), read.get("lineWidth"));
	}
}
