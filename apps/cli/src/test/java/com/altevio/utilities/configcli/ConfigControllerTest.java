/*
 * Runs ConfigController.main end to end with the arguments a bcfg user would type, swapping
 * System.in, System.out and System.err around each call so tests can assert on what was printed.
 * Before each test the engine.standin.home property points at a new temporary folder, so a value
 * set by one call is seen by later calls in the same test but never by another test. Setting
 * blocks land on stderr and status messages on stdout, which is why each assertion picks err or
 * out.
 */
package com.altevio.utilities.configcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * bcfg as its user runs it: ConfigController.main over the DTI stand-in, with an engine state
 * home made for each test.
 */
public class ConfigControllerTest {

	/**
	 * Creates a fresh folder before each test and deletes it afterwards, so written .cfg files and
	 * the settings file never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	/**
	 * Holds only the latest run's output; each bcfg call overwrites out and err, so an assertion
	 * must follow the call it checks.
	 */
	private String out;
	private String err;

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		// The property is JVM-wide and stays set after a test; resetting it here gives every test
		// its own empty home.
		System.setProperty("engine.standin.home", home.getPath());
	}

	private void bcfg(String... args) {
		bcfgWithInput("", args);
	}

	/** Runs bcfg; the setting blocks it prints go to stderr, the messages to stdout. */
	private void bcfgWithInput(String input, String... args) {
		PrintStream oldOut = System.out, oldErr = System.err;
		InputStream oldIn = System.in;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		// Restoring in finally keeps a throwing main from leaving later tests printing into these
		// buffers.
		try {
			ConfigController.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
			System.setIn(oldIn);
		}
		out = o.toString();
		err = e.toString();
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writeConfigurationWritesEveryAvailableSetting() throws Exception {
		File file = new File(tmp.getRoot(), "all.cfg");
		bcfg("-O", file.getPath());
		String text = read(file);
		assertTrue(out, out.contains("Settings written to " + file.getPath()));
		assertTrue(text.contains("CATEGORY 1: ACCESS, SETTINGS: 3"));
		// A two-option setting lists its options on one line, separated by tabs.
		assertTrue(text.contains("\tID: 101\n\tValue: On\n\tOptions: On\tOff\n\tDefault Value: On\n"));
		assertTrue(text.contains("\tRange: 64 to limited by memory\n"));
		assertTrue(text.contains("\tRange: 65536 to limited by disk\n"));
		assertTrue(text.contains("\tRange: 1024 to limited by memory and disk\n"));
		// A multi-valued setting prints each chosen item followed by a space, then its options one
		// per line under an extra tab.
		assertTrue(text.contains("\tValue: Open Close Insert Update Delete \n\tOptions: \n\t\tOpen\n"));
		assertTrue(text.contains("\tDescription: (client) Allows spaces in the names of tables and columns.\n"));
		assertFalse("unavailable setting written", text.contains("ID: 153"));
		// Splitting on the ID prefix gives one more piece than there are IDs, so 29 pieces mean 28
		// settings written.
		assertEquals(28, text.split("\tID: ").length - 1);
	}

	@Test
	public void readConfigurationAppliesEachValidEntry() throws Exception {
		File file = new File(tmp.getRoot(), "in.cfg");
		// One file covers each parse case: a tab before Value, an out-of-range 106, the
		// non-numeric id x, and 107 with an unrelated line between its ID and its two-word value.
		Files.write(file.toPath(), ("ID: 111\n\tValue: 2000\nID: 106\nValue: 70000\nID: x\n"
				+ "ID: 107\nsome other line\nValue: Open Read\n").getBytes(StandardCharsets.UTF_8));
		bcfg("-I", file.getPath());
		assertTrue(out, out.contains("Settings updated."));
		// A bad entry is reported on stderr but does not stop later entries or the success
		// message.
		assertTrue(err, err.contains("DTI error 7006: Value out of range. (setting 106)"));
		assertTrue(err, err.contains("Skipped a setting with an invalid id: x"));
		bcfg("111");
		assertTrue(err, err.contains("\tValue: 2000\n"));
		bcfg("107");
		assertTrue(err, err.contains("\tValue: Open Read \n"));
		bcfg("106");
		// The refused 70000 left setting 106 at 32.
		assertTrue(err, err.contains("\tValue: 32\n"));
	}

	@Test
	public void writtenFileReadsBackUnchanged() throws Exception {
		File file = new File(tmp.getRoot(), "round.cfg");
		// Words after the id are joined with single spaces into one value, giving my trace.log.
		bcfg("105", "my", "trace.log");
		bcfg("-O", file.getPath());
		bcfg("105", "other.log");
		bcfg("-I", file.getPath());
		// Every entry of a file written by -O must be accepted again.
		assertFalse(err, err.contains("DTI error"));
		bcfg("105");
		assertTrue(err, err.contains("\tValue: my trace.log\n"));
	}

	@Test
	public void searchListsTheMatchingNames() {
		bcfg("-H", "TRACE");
		// The match ignores case, and each hit prints as id, tab, name, in id order.
		assertTrue(out, out.contains("104\tTrace Operation\n105\tTrace File Location\n106\tTrace Data Length\n"));
		assertFalse(out, out.contains("107\t"));
		bcfg("-H", "zzz");
		assertTrue(out, out.contains("No setting matches \"zzz\"."));
	}

	@Test
	public void showSettingPrintsItsDetails() {
		bcfg("150");
		// The banner of = signs is as long as the upper-cased name, 21 characters here.
		assertTrue(err, err.contains("=====================\nCACHE ALLOCATION SIZE\n=====================\n"
				+ "\tID: 150\n\tValue: 262144\n\tRange: 64 to limited by memory\n\tDefault Value: 262144\n"
				+ "\tDescription: (server) Kilobytes of memory the engine uses as its cache.\n"));
	}

	@Test
	public void setSettingKeepsTheValueUnderTheHome() throws Exception {
		bcfg("111", "2000");
		assertTrue(out, out.contains("Settings updated. Restart the engine for the change to take effect."));
		// The settings file keeps one id, tab, value line per changed setting.
		assertTrue(read(new File(home, "settings")).contains("111\t2000\n"));
		bcfg("111");
		assertTrue(err, err.contains("\tValue: 2000\n\tRange: 1024 to 65535\n\tDefault Value: 1583\n"));
	}

	@Test
	public void restartNoteOnlyForServerSettingsOutside104To108() {
		bcfg("104", "on");
		assertTrue(out, out.contains("Settings updated."));
		assertFalse(out, out.contains("Restart"));
		bcfg("112", "30");
		assertFalse(out, out.contains("Restart"));
		// Of the three settings changed here, only 101 prints the restart note.
		bcfg("101", "Off");
		assertTrue(out, out.contains("Restart"));
		bcfg("101");
		assertTrue(err, err.contains("\tValue: Off\n"));
	}

	@Test
	public void wrongArgumentsPrintTheUsage() {
		bcfg("-O", "a.cfg", "-I", "b.cfg");
		assertTrue(err, err.contains("Invalid command."));
		assertTrue(out, out.contains("Usage: bcfg -O <file>"));
		bcfg("abc");
		assertTrue(err, err.contains("Invalid command."));
		bcfg("-X", "1");
		assertTrue(err, err.contains("Unknown option: -X"));
		assertTrue(out, out.contains("Usage:"));
		// For numeric setting 111 a word is an invalid command rather than a DTI error.
		bcfg("111", "many");
		assertTrue(err, err.contains("Invalid command."));
	}

	@Test
	public void unknownOrUnavailableSettingIdIsRefused() {
		bcfg("99999");
		assertTrue(err, err.contains("DTI error 8002"));
		bcfg("153", "On");
		assertTrue(err, err.contains("DTI error 8002"));
	}

	@Test
	public void valuesOutsideTheSettingAreRefusedAndTheOldValueKept() {
		// With range 1024 to 65535 both 80 and 65536 fail with 7006, while 102 refuses an unknown
		// option and two options alike with 7007.
		bcfg("111", "80");
		assertTrue(err, err.contains("DTI error 7006: Value out of range."));
		bcfg("111", "65536");
		assertTrue(err, err.contains("DTI error 7006"));
		bcfg("102", "Sometimes");
		assertTrue(err, err.contains("DTI error 7007"));
		bcfg("102", "Never", "Always");
		assertTrue(err, err.contains("DTI error 7007"));
		bcfg("101", "maybe");
		assertTrue(err, err.contains("DTI error 8004"));
		bcfg("111");
		// No refused value replaced the default 1583, and with no accepted change no settings file
		// exists.
		assertTrue(err, err.contains("\tValue: 1583\n"));
		assertFalse(new File(home, "settings").exists());
	}

	@Test
	public void unknownServerFailsToConnect() {
		// A .invalid host name never resolves, so connecting through -S fails.
		bcfg("-S", "nosuchhost.invalid", "101");
		assertTrue(err, err.contains("DTI error 7004"));
		assertTrue(err, err.contains("Connecting to the server failed."));
	}

	@Test
	public void existingOutputFileIsKeptWhenTheUserSaysNo() throws Exception {
		File file = new File(tmp.getRoot(), "keep.cfg");
		Files.write(file.toPath(), "mine\n".getBytes(StandardCharsets.UTF_8));
		// Answers n to the overwrite prompt; the file must keep its old content.
		bcfgWithInput("n\n", "-O", file.getPath());
		assertTrue(err, err.contains("The file was not written."));
		assertEquals("mine\n", read(file));
	}
}
