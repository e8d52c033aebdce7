/*
 * Runs MonitorController.main as a bmon user would, after writing a tab-separated state file named
 * monitor under a per-test home that engine.standin.home points to. Each test builds a
 * configuration file whose tags come in a fixed order and direct output to a log file, then
 * asserts on that log and on captured stdout and stderr. Scripted stdin drives the interactive
 * refresh and so decides how many records are written. The cases cover every output section,
 * manual and automatic refresh, configuration switches, peak tracking across runs, and errors in
 * the configuration, the state and the server name.
 */
package com.altevio.utilities.monitorcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * bmon as its user runs it: MonitorController.main over the DTI stand-in, with a monitor state
 * written under an engine state home made for each test.
 */
public class MonitorControllerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private File log;
	private String out;
	private String err;

	/**
	 * Each record is a kind followed by tab-separated fields, and a line starting with # is
	 * skipped. Three handle lines give the Handles count of 3, and the second fields of the
	 * protocol lines sum to the 54 total requests: 40 + 5 + 9.
	 */
	private static final String STATE = String.join("\n",
			"# two files, two clients, one SQL session",
			"version\t11\t30\t4\tWNT",
			"file\t/data/demo/customer.mkd\t4096\tN\tS\tN\t2024-05-06 09:15:30",
			"file\t/data/demo/orders.mkd\t2048\tY\tN\tM\t2024-05-06 10:01:00",
			"handle\t/data/demo/customer.mkd\tc1\t0\tS\t1\t19",
			"handle\t/data/demo/customer.mkd\tc2\t-2\tN\t0\t0",
			"handle\t/data/demo/orders.mkd\tc1\t-4\tM\t2\t1019",
			"client\tc1\t0\t7\talice\t12\t1\tlocal\t3\t19\t1\t120\t5\t1\t7\t40\t300\t4711",
			"client\tc2\t0\t9\tbob\t33000\t0\tws7\t0\t0\t0\t8\t0\t0\t0\t2\t10\t4712",
			"session\tcarol\tws7\tws7\treports\tDEMO\t1\t250\t3600\t100\t200",
			"threads\t4\t6\t32",
			"licenses\t2\t3\t10",
			"limit\tfiles\t100",
			"limit\thandles\t400",
			"limit\tclients\t50",
			"comm\t1\t0\t2\t3\t16\t20",
			"protocol\t4\t40\t1\t2",
			"protocol\t1\t5\t0\t1",
			"protocol\t7\t9\t0\t0", "");

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		// The test never makes the logs folder, so a readable log also shows the run created it.
		log = new File(tmp.getRoot(), "logs/monitor.log");
		System.setProperty("engine.standin.home", home.getPath());
	}

	/**
	 * Replaces the whole state, so a second call swaps what the next run reads.
	 */
	private void state(String text) throws Exception {
		Files.write(new File(home, "monitor").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private File config(String server, String refresh, String limit, String handles) throws Exception {
		File cfg = new File(tmp.getRoot(), "config.txt");
		// Tags follow the order the configuration reader requires; the leading // line is a
		// comment.
		String text = String.join("\n", "// bmon test", "SERV=" + server, "USER=", "PASS=", "REFR=" + refresh,
				"LIMI=" + limit, "OUTP=logfile", "NAME=" + log.getPath(), "FILE=YES", "SESS=YES", "CONN=YES",
				"RESO=YES", "COMM=YES", "HAND=" + handles, "");
		Files.write(cfg.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return cfg;
	}

	private File config() throws Exception {
		// Local host name, refresh 0, limit 0 and handle details on.
		return config(InetAddress.getLocalHost().getHostName(), "0", "0", "YES");
	}

	private void bmon(String input, String... args) {
		PrintStream oldOut = System.out, oldErr = System.err;
		InputStream oldIn = System.in;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		try {
			MonitorController.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
			System.setIn(oldIn);
		}
		out = o.toString();
		err = e.toString();
	}

	private String log() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	private static int count(String text, String part) {
		// Pattern.quote keeps asterisks literal, and limit -1 keeps trailing empty pieces so a
		// match at the very end counts: splitting a*b* on * gives three pieces, hence 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void runOnceShowsEverySectionFromTheState() throws Exception {
		state(STATE);
		bmon("", "-f", config().getPath(), "-runonce");
		String text = log();
		// The message argument is err itself, so a failure shows what was printed.
		assertEquals(err, "", err);
		assertTrue(text.contains("ENGINE VERSION: 11.30.4"));
		assertTrue(text.contains("ACTIVE FILES: 2\n"));
		// The flags N and S of the first file record show as No and Single Lock.
		assertTrue(text.contains("\tPage Size:         4096\n\tRead-Only Flag:    No\n\tRecord Locks:      Single Lock\n"));
		assertTrue(text.contains("\t\tFILE HANDLES: 2\n"));
		// The handle with mode -2 belongs to the second client line, shown as index 1, so client
		// indexes count from 0.
		assertTrue(text.contains("\t\t\tClient Index:      1\n\t\t\tClient Name:       bob\n\t\t\tOpen Mode:         Read-only\n"));
		assertTrue(text.contains("ACTIVE USERS: 2\n"));
		assertTrue(text.contains("\tUser Name:           bob\n\tClient ID:           c2\n\tConnection Number:   NA\n"));
		assertTrue(text.contains("\t\tUSER HANDLES: 2\n"));
		assertTrue(text.contains("ACTIVE SESSIONS: 1\n"));
		assertTrue(text.contains("\tData Source Name:       DEMO\n\tConnection Status:      Active\n"));
		// Each resource row shows current, peak and limit; with no limit line the limit reads
		// unlimited.
		assertTrue(text.contains("\tFiles:           2\t\t2\t\t100\n\tHandles:         3\t\t3\t\t400\n"));
		assertTrue(text.contains("\tTransactions:    1\t\t1\t\tunlimited\n\tLocks:           3\t\t3\t\tunlimited\n"));
		assertTrue(text.contains("\tTotal Requests Processed:\t54\n\tTCP/IP Requests Processed:\t40\n\tSPX Requests Processed\t5\n"));
		assertTrue(text.contains("\tTotal Remote Sessions:          1\t\t3\t\t20\n\tTCP/IP Remote Sessions:         1\t\t2\n"));
	}

	@Test
	public void refreshesOnRAndQuitsOnQ() throws Exception {
		state(STATE);
		// One record at start and one for r, each followed by the prompt; q then stops the
		// monitor.
		bmon("r\nq\n", "-f", config().getPath());
		assertEquals(2, count(log(), "***START RECORD"));
		assertEquals(2, count(out, "Press r and Enter to refresh"));
		assertTrue(out, out.contains("Monitor stopped."));
	}

	@Test
	public void automaticRefreshStopsAtItsLimit() throws Exception {
		state(STATE);
		// A refresh limit of 2 stops after two records with no input at all.
		File cfg = config(InetAddress.getLocalHost().getHostName(), "3", "2", "YES");
		bmon("", "-f", cfg.getPath());
		assertEquals(2, count(log(), "***START RECORD"));
		assertTrue(out, out.contains("(1 of 2)") && out.contains("(2 of 2)"));
		assertTrue(out, out.contains("Monitor stopped."));
	}

	@Test
	public void handleDetailsAndSessionsFollowTheConfigAndTheEngine() throws Exception {
		// Dropping the version line and setting HAND=NO removes the session section and every
		// handle section, while files are still listed.
		state(STATE.replace("version\t11\t30\t4\tWNT\n", ""));
		File cfg = config(InetAddress.getLocalHost().getHostName(), "0", "0", "NO");
		bmon("", "-f", cfg.getPath(), "-runonce");
		String text = log();
		assertTrue(text.contains("ACTIVE FILES: 2\n"));
		assertFalse(text.contains("HANDLE INFO"));
		assertFalse(text.contains("FILE HANDLES"));
		assertFalse("a Linux engine shows no SQL sessions", text.contains("ACTIVE SESSIONS"));
	}

	@Test
	public void peakUsageKeepsTheHighestCountSeen() throws Exception {
		state(STATE);
		bmon("", "-f", config().getPath(), "-runonce");
		// Turning the orders line into a comment leaves one file; the peak of 2 from the first run
		// is still shown.
		state(STATE.replace("file\t/data/demo/orders.mkd", "#"));
		bmon("", "-f", config().getPath(), "-runonce");
		assertTrue(log().contains("\tFiles:           1\t\t2\t\t100\n"));
	}

	@Test
	public void malformedConfigFileIsReported() throws Exception {
		File cfg = new File(tmp.getRoot(), "bad.txt");
		// PASS where USER must come is reported together with the expected tag.
		Files.write(cfg.toPath(), "SERV=localhost\nPASS=\n".getBytes(StandardCharsets.UTF_8));
		bmon("", "-f", cfg.getPath(), "-runonce");
		assertTrue(err, err.contains("Unexpected line in the configuration file: PASS="));
		assertTrue(err, err.contains("Expected the tag USER."));
		Files.write(cfg.toPath(), "SERV=\n".getBytes(StandardCharsets.UTF_8));
		bmon("", "-f", cfg.getPath(), "-runonce");
		assertTrue(err, err.contains("names no server"));
		Files.write(cfg.toPath(), "SERV=localhost\nUSER=\n".getBytes(StandardCharsets.UTF_8));
		bmon("", "-f", cfg.getPath(), "-runonce");
		assertTrue(err, err.contains("ends before the tag PASS"));
		// A non-numeric REFR surfaces the NumberFormatException text, and none of these failing
		// runs creates the log.
		bmon("", "-f", config("localhost", "abc", "0", "YES").getPath(), "-runonce");
		assertTrue(err, err.contains("For input string: \"abc\""));
		assertFalse(log.exists());
		// -once is not the -runonce flag, so only the usage is printed.
		bmon("", "-f", cfg.getPath(), "-once");
		assertTrue(out, out.contains("Usage: bmon -f <path>config_file [-runonce]"));
	}

	@Test
	public void malformedStateLineIsReported() throws Exception {
		// A file record with only a path is malformed; the error names the state file and its line
		// and is reported as DTI error 7004.
		state("version\t1\t0\t0\tWNT\nfile\t/data/x.mkd\n");
		bmon("", "-f", config().getPath(), "-runonce");
		assertTrue(err, err.contains("DTI error 7004"));
		assertTrue(err, err.contains("malformed monitor state: " + new File(home, "monitor").getPath() + " line 2"));
	}

	@Test
	public void unknownServerIsReported() throws Exception {
		state(STATE);
		File cfg = config("nosuchhost.invalid", "0", "0", "YES");
		bmon("", "-f", cfg.getPath(), "-runonce");
		assertTrue(err, err.contains("Connecting to the server failed."));
	}
}
