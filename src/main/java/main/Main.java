/*
 * Starts the tool by opening the log and an appending trace file and building the translator,
 * serial manager and window. It then polls the chosen serial port every 10 ms on the main thread
 * while the window is visible, decoding each read into a message for the window. When the window
 * closes, it closes the port, the trace writer and the log, then exits with status 0.
 */
package main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jssc.SerialPort;
import jssc.SerialPortException;

import serialPort.SerialManager;
import serialPort.Translator;

import userInterface.MainWindow;

public class Main {

	private static final String VERSION     = "1.1";

	//---------------------------------------------------------------------------------------------------------
	public static void main(String[] args) {

		LogManager.createLogger("MowerLog");
		if(LogManager.getLogger() == null) {
			JOptionPane.showMessageDialog(null, "Cannot create logger", "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		
		LogManager.info("Start program " + VERSION);

		File traceFile 				= new File("MowerTrace.log");
		FileWriter traceWriter		= null;

		try {
			// The true flag appends to MowerTrace.log; on failure traceWriter stays null and the
			// window is given null.
			traceWriter = new FileWriter(traceFile, true);
		} catch (IOException e1) {
			LogManager.error("Cannot create trace-file. Continuing without trace support.", "Error");
		}

		// Messagegenerator
		Translator messageObj 		= new Translator();

		// Communicationmanager
		SerialManager commObj		= new SerialManager(messageObj);

		// GUI
		MainWindow ui 				= new MainWindow("Hack the Automower " + "Version "+ VERSION + "  © by Alex Sample, 2015", commObj, traceWriter);

		// Work with GUI
		ui.setSerialPorts(commObj.getSerialPorts());

		while(ui.isVisible()) {

			// The port is fetched on every pass because the window can open or close it through
			// commObj at any time.
			SerialPort port		= commObj.getPort();

			if(port != null) {

				ui.setPortStatus(port.getPortName()+" - Open: "+port.isOpened());

				if (port.isOpened() == true ) {

					int byteCount 			= 0;
					String data 			= "";

					try {
						// The count is taken before reading, and when it is 0 the read text is
						// dropped; if reading throws, the count is forced to 0 so nothing is
						// decoded.
						byteCount 			= port.getInputBufferBytesCount();
						data 				= port.readHexString();
					} catch (SerialPortException e) {
						LogManager.error("Error while reading message. Data ignored.", "Error reading");
						byteCount 	= 0;
					}

					if(byteCount > 0) {

						LogManager.getLogger().log(Level.INFO, "New data: " + data);

						Translator myDecoder = new Translator();

						Translator.MowerMessage myMessage = myDecoder.decode(data);
						// decode returns null for frames it rejects, so those never reach the
						// window.
						if(myMessage != null) {
							ui.addRxData(myMessage);
						}
					}

				}
			} else {
				ui.setPortStatus("idle");
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		commObj.closePort();

		// trace writer is null when the trace file could not be created
		if(traceWriter != null) {
			try {
				traceWriter.flush();
				traceWriter.close();
			} catch (IOException e) {
			}
		}

		// The logger is closed last so that messages from the earlier shutdown steps are still
		// written to the file.
		LogManager.closeLogger();

		System.exit(0);
	}
}
