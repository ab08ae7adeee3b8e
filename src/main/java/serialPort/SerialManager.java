/*
 * Holds the name and line settings of one serial port, plus at most one open jssc port. A caller
 * chooses a port name, sets baud, data bits, stop bits and parity, and then calls openPort.
 * getPort returns the open port or null, which the main loop polls, and closePort resets it to
 * null.
 */
package serialPort;

import java.util.logging.Level;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

import main.LogManager;

public class SerialManager {

	// to save typing errors
	
	public final String REQUEST 	= "request";
	public final String RESPONSE	= "response";

	private Translator myTranslator = null;
	
	private String portString		= null;
	private SerialPort port 		= null;
	/**
	 * All four line settings start at 0 and are passed unchanged to setParams, so the setters must
	 * be called before openPort.
	 */
	private	Integer baudRate		= 0;
	private Integer dataBits			= 0;
	private Integer stopBits			= 0;
	private	Integer parity			= 0;
	
	public SerialManager(Translator translatorObj) {
		myTranslator = translatorObj;
		init();
	}
	
	private void init() {
		
	}
	
	public Translator getTranslator() {
		return myTranslator;
	}
	
	public String[] getSerialPorts() {
		return SerialPortList.getPortNames();
	}

	
	public void choosePort(String port) {
		this.portString = port;
	}
	
	public void openPort() {

		// Only one port is held at a time, so a second open is refused until closePort clears the
		// field.
		if (this.port != null) {
			LogManager.warning("Not possible. Another port is still open.", "Error opening port");
		} else {
			
			if(this.portString == null) { 
				LogManager.warning("Not possible. No valid port selected.", "Error opening port");
			} else {
				// The field is set before opening so that, if opening fails, closePort below can
				// reset it and getPort goes back to returning null.
				this.port = new SerialPort(this.portString);
				
				try {
					this.port.openPort();
					this.port.setParams(this.baudRate, this.dataBits, this.stopBits, this.parity);
				} catch (SerialPortException e) {
					LogManager.error("General error - see log.", "Error opening port");
					LogManager.getLogger().log(Level.SEVERE, "Error opening port", e);
				}

				if(this.port == null || this.port.isOpened() == false) {
					LogManager.warning("Opening port failed", "Error opening port");
					closePort();
				}
			}
		}
	}
	
	public void closePort() {
		if(this.port != null) {
			if (this.port.isOpened() == true ) {
				try {
					this.port.closePort();
				} catch (SerialPortException e) {
				}
			}
			// The field is cleared even when closing throws, so getPort reports no port
			// afterwards.
			this.port = null;		}
	}	

	public SerialPort getPort() {
		return this.port;
	}
	
	public void setBaud(Integer data) {
		this.baudRate = data;
	}
	
	public void setDataBits(Integer data) {
		this.dataBits = data;
	}
	
	public void setStopBits(Integer data) {
		this.stopBits = data;
	}
	
	public void setParity(Integer data) {
		this.parity = data;
	}
	
	public void sendData(byte[] data) {
		if(data == null || data.length == 0) {
			return;
		} else {
			try {
				// Writes through the port held by openPort; null or empty data sends nothing.
				this.port.writeBytes(data);
			} catch (SerialPortException e) {
				LogManager.error("Error occured while sending data", "Error sending data");
				LogManager.getLogger().log(Level.SEVERE, "Error sending data", e);
			}
		}
	}
	
	public void sendDummyData() {
		try {
			this.port.writeString("Hallo Welt");
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}	
}
