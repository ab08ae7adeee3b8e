package userInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import main.Dialogs;
import main.Main;
import serialPort.SerialManager;
import serialPort.Translator;

/**
 * The user's jobs, run through the program as Main starts it, against the mower stand-in from
 * stubs/ on its own port.
 */
public class MowerJobsTest {

	static final String PORT = "/dev/ttyUSB9";
	static final Path TRACE = Paths.get("MowerTrace.log");

	static Process myStandIn;
	static MainWindow myWindow;

	// a modal dialog that no test closes fails the test instead of holding the run
	@Rule
	public Timeout myTimeout = Timeout.seconds(60);

	/**
	 * The link is awaited first so that the port can be among those the program lists; the window
	 * counts as ready once it is visible and its list holds at least one item.
	 */
	@BeforeClass
	public static void startStandInAndProgram() throws Exception {
		// Deleted so that a trace left from an earlier run cannot satisfy a check.
		Files.deleteIfExists(TRACE);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		myStandIn = new ProcessBuilder(java, "stubs/MowerStandIn.java", PORT).inheritIO().start();
		waitFor(() -> Files.exists(Paths.get(PORT)));

		// Daemon, so a program thread still running cannot keep the test JVM alive after the tests
		// end.
		Thread program = new Thread(() -> Main.main(new String[0]));
		program.setDaemon(true);
		program.start();
		waitFor(() -> window() != null && window().portList.getItemCount() > 0);
		myWindow = window();
	}

	// each job leaves the port closed for the next
	@After
	public void closePort() {
		myWindow.closePort.doClick();
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		myStandIn.destroy();
		myStandIn.waitFor();
	}

	@Test
	public void startOpensLogTraceAndWindowWithPortsFound() throws Exception {
		assertTrue(Files.readString(Paths.get("MowerLog.log")).contains("Start program"));
		assertTrue(Files.exists(TRACE));
		assertTrue(myWindow.isVisible());
		// the ports are added to the list one by one
		waitFor(() -> items().contains(PORT));
		assertFalse(items().contains(MainWindow.portUndef));
	}

	@Test
	public void chosenPortIsTheOneOpened() throws Exception {
		open();
		assertEquals(PORT, myWindow.mySerialManager.getPort().getPortName());

		// with no ports found the placeholder is chosen, and it opens nothing
		MainWindow empty = new MainWindow("empty", new SerialManager(new Translator()), null);
		try {
			empty.setSerialPorts(new String[0]);
			assertEquals(MainWindow.portUndef, empty.portList.getSelectedItem());
			assertEquals("Not possible. No valid port selected.", Dialogs.closeNext(empty.openPort::doClick));
			assertNull(empty.mySerialManager.getPort());
		} finally {
			empty.dispose();
		}
	}

	@Test
	public void settingsAreUsedWhenThePortOpens() throws Exception {
		myWindow.baudRate.setSelectedItem(9600);
		myWindow.stopBits.setSelectedItem("1");
		myWindow.parity.setSelectedItem("even");
		try {
			open();
			// a pty keeps no parity-enable bit, but the parity check and the odd flag show the parity
			List<String> stty = Arrays.asList(new String(new ProcessBuilder("stty", "-a", "-F", PORT)
					.start().getInputStream().readAllBytes()).split("[\\s;]+"));
			assertTrue(stty.containsAll(Arrays.asList("9600", "-cstopb", "inpck", "-parodd")));
		} finally {
			// Restored so that later tests open the port at the default speed and with no parity.
			myWindow.baudRate.setSelectedItem(115200);
			myWindow.parity.setSelectedItem("none");
		}
	}

	@Test
	public void openAndCloseShowInStatus() throws Exception {
		open();
		waitFor(() -> myWindow.portStatus.getText().equals(PORT + " - Open: true"));
		assertEquals("Not possible. Another port is still open.", Dialogs.closeNext(myWindow.openPort::doClick));

		myWindow.closePort.doClick();
		waitFor(() -> myWindow.portStatus.getText().equals("idle"));
	}

	@Test
	public void sendWritesOneTracedFrame() throws Exception {
		open();
		send("10", "01 02", myWindow.txSend);
		waitFor(() -> trace().contains("TX: 02100201020F03\n"));
	}

	@Test
	public void cyclicSendingRepeatsUntilStopped() throws Exception {
		open();
		myWindow.txInterval.setText("10");
		send("30", "05", myWindow.txStartSend);
		assertFalse(myWindow.txStartSend.isEnabled() || myWindow.txSend.isEnabled());
		waitFor(() -> count("CMD: 31") >= 3);

		myWindow.txStopSend.doClick();
		assertTrue(myWindow.txStartSend.isEnabled() && myWindow.txSend.isEnabled());
		// The first pause lets replies already on their way arrive; after that the count must hold
		// still for 500 ms.
		Thread.sleep(300);
		int stopped = count("CMD: 31");
		Thread.sleep(500);
		assertEquals(stopped, count("CMD: 31"));

		// an interval above 127 is kept: 150 sends every 1.5 s
		myWindow.txInterval.setText("150");
		send("30", "06", myWindow.txStartSend);
		waitFor(() -> count("DATA: 06") == 1);
		// 1200 ms is shorter than the 1.5 s interval, so a second DATA: 06 here would mean the
		// interval was cut short.
		Thread.sleep(1200);
		assertEquals(1, count("DATA: 06"));
		myWindow.txStopSend.doClick();
	}

	@Test
	public void receivedFrameIsDecodedShownAndTraced() throws Exception {
		open();
		send("20", "0A", myWindow.txSend);
		waitFor(() -> myWindow.rxData.getText().contains("DIR: response  CMD: 21  LEN: 01  DATA: 0A"));
		// Only the start of the frame is checked: start byte, command 21, length 1 and data 0A.
		assertTrue(trace().contains("RX: 0221010A"));
	}

	@Test
	public void sendRefusesMissingPortAndBadBytes() throws Exception {
		// Runs before open, so the port is still closed from start or by the previous test's
		// closePort.
		assertEquals("No com-port is open!", sendError("10", "01"));
		open();
		assertEquals("Comand-byte is empty!", sendError("", "01"));
		assertEquals("Comand-byte is invalid!", sendError("XY", "01"));
		assertEquals("Data-byte is empty!", sendError("10", ""));
		assertEquals("Data-byte 1 is invalid! Format: nn mm ll", sendError("10", "1 02"));
		assertEquals("Data-byte 0G is invalid!", sendError("10", "01 0G"));
	}

	private static void open() throws Exception {
		myWindow.portList.setSelectedItem(PORT);
		myWindow.openPort.doClick();
		assertTrue(myWindow.mySerialManager.getPort().isOpened());
	}

	private static void send(String command, String data, JButton button) {
		myWindow.txCommand.setText(command);
		myWindow.txData.setText(data);
		button.doClick();
	}

	private static String sendError(String command, String data) throws Exception {
		return Dialogs.closeNext(() -> send(command, data, myWindow.txSend));
	}

	private static List<Object> items() {
		Object[] items = new Object[myWindow.portList.getItemCount()];
		for (int i = 0; i < items.length; i++) items[i] = myWindow.portList.getItemAt(i);
		return Arrays.asList(items);
	}

	private static int count(String text) {
		// Limit -1 keeps trailing empty parts, so parts minus one is the number of matches: two
		// matches give three parts. The text is read as a regex.
		return myWindow.rxData.getText().split(text, -1).length - 1;
	}

	private static String trace() {
		try {
			return Files.readString(TRACE);
		} catch (IOException e) {
			// A trace that cannot be read yet counts as empty, so waitFor keeps polling instead of
			// failing.
			return "";
		}
	}

	private static MainWindow window() {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainWindow && f.isVisible()) return (MainWindow) f;
		}
		return null;
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// The 20 s limit is well under the 60 s rule, so a condition that never holds fails as
		// "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
