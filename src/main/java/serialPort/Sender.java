/*
 * Resends one fixed byte frame on a serial port at a fixed interval on its own thread until it is
 * stopped or a write fails. It toggles the registered Send, Start and Stop buttons so that only
 * Stop is enabled while it runs. startSending checks its input and starts the thread, and
 * stopSending clears the volatile run flag that the loop checks after each sleep.
 */
package serialPort;

import java.util.logging.Level;

import javax.swing.JButton;

import jssc.SerialPort;
import jssc.SerialPortException;

import main.LogManager;

public final class Sender extends Thread implements Runnable {

	// class-variabes for cyclic send operations
	private volatile Boolean run 		= false;
	/**
	 * Milliseconds between sends. It is set to ten times the argument.
	 */
	private long delay 			= 0;
	private byte[] data 		= null;
	private SerialPort port 	= null;

	// Buttons for control
	private JButton btStart;
	private JButton btStop;
	private JButton btSend;

	// take over references to corresponding buttons
	// to enable/disable depending on actual status
	public void registerStartButton(JButton bt) {
		this.btStart=bt;
	}

	public void registerStopButton(JButton bt) {
		this.btStop=bt;
	}

	public void registerSendButton(JButton bt) {
		this.btSend=bt;
	}

	// stop thread
	public void stopSending() {
		LogManager.info("Stop send thread");
		
		// The loop sees this only after its current sleep, so the thread can go on for up to one
		// delay, for example 500 ms for an argument of 50.
		this.run = false;
		
		if(this.btSend != null) {
			this.btSend.setEnabled(true);
		}
		if(this.btStart != null) {
			this.btStart.setEnabled(true);
		}
		if(this.btStop != null) {
			this.btStop.setEnabled(false);
		}
	}

	// start thread
	public boolean startSending(SerialPort port, byte[] rawData, int delay) {
		LogManager.info("Start send thread");
		// Some sanity checks before start
		if (port == null || port.isOpened() == false) {
			LogManager.error("No open com-port!", "Error cyclic sending");
			return false;
		}

		if (rawData == null || rawData.length < 5) {
			LogManager.error("No valid data!", "Error cyclic sending");
			return false;
		}

		// The accepted range of 10 to 2550 becomes a gap of 100 ms to 25.5 s after scaling.
		if (delay < 10 || delay > 2550) {
			LogManager.error("Delay not valid!", "Error cyclic sending");
			return false;
		}

		// start sending
		this.run		= true;
		this.port 		= port;
		this.data 		= rawData;
		this.delay 		= delay*10;
		// Thread.start may be called only once per object, so a Sender that has been started
		// cannot be started again.
		this.start();	
		
		if(this.btSend != null) {
			this.btSend.setEnabled(false);
		}
		if(this.btStart != null) {
			this.btStart.setEnabled(false);
		}
		if(this.btStop != null) {
			this.btStop.setEnabled(true);
		}	
		
		return true;
	}

	// thread-process
	@Override
	public void run() {
		
		int i = 0;
		
		while(this.run == true) {

			if(this.port != null && this.port.isOpened()) {
				try {
					this.port.writeBytes(this.data);
				} catch (SerialPortException e) {
					this.run = false;

					LogManager.error("Error while sending. Quit.", "Error cyclic sending");
					LogManager.getLogger().log(Level.SEVERE, "Error cyclic sending", e);				
				}
			} else {
				this.run = false;
				LogManager.error("Com-port closed. Quit.", "Error cyclic sending");
			}	

			try {
				Thread.sleep(this.delay);
			} catch (InterruptedException e) {
			}
			
			// go silent :-)
			if(i >= 10) {
				LogManager.info("Send-Thread running");
				i = 0;
			} else {
				i++;
			}
		}
		
		LogManager.info("Send-Thread quit");
	} 
}
