/*
 * Builds the main serial-terminal window and turns user input into bytes sent over the port that
 * SerialManager manages. The settings combo boxes and port buttons are wired to Listeners, which
 * forwards each choice to SerialManager, while the send, start-cycle and stop-cycle buttons come
 * back to this frame's actionPerformed. That handler validates the hex command and data fields and
 * encodes them through SerialManager's Translator. It then writes a TX trace line and either sends
 * once or hands the bytes to a Sender for repeated sending. Received messages arrive through
 * addRxData, which appends their text to the receive area and writes an RX trace line.
 */
package userInterface;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import main.LogManager;

import serialPort.Sender;
import serialPort.SerialManager;
import serialPort.Translator;

public final class MainWindow extends JFrame implements ActionListener {

	private static final long serialVersionUID = -777786751580187817L;
	/**
	 * Placeholder item used when no ports are available; invokeSelectPort compares the selection
	 * against this exact text, so changing it here changes what both classes use.
	 */
	public static String portUndef = "No serial ports found.";

    SerialManager mySerialManager = null;
    Listeners eventProcessor= null;

    // serial settings
    JPanel serialSettings= new JPanel();
    JComboBox baudRate= new JComboBox(new Integer[] {300, 600, 1200, 4800, 9600, 14400, 38400, 57600, 115200, 128000, 256000});
    JComboBox dataBits= new JComboBox(new Integer[] {5, 6, 7, 8});
    JComboBox stopBits= new JComboBox(new String[] {"1", "1,5", "2"});
    JComboBox parity= new JComboBox(new String[] {"none", "even", "odd", "mark"});

    // comport
    JPanel serialPort= new JPanel();
    JComboBox portList= new JComboBox();
    JButton openPort= new JButton("Open port");
    JButton closePort= new JButton("Close port");
    JTextField portStatus= new JTextField("no run");

    // send data
    JPanel txPanel= new JPanel();
    JTextField txCommand = new JTextField();
    JTextField txData = new JTextField();
    JButton txSend = new JButton("Send data");
    JButton txStartSend = new JButton("Start Cycle");
    JButton txStopSend = new JButton("Stop Cycle");
    JTextField txInterval = new JTextField("100");

    // receive data
    JPanel rxPanel= new JPanel();
    JTextArea rxData = new JTextArea();
	/**
	 * Cycle sender created by Start Cycle; it is null until then and set back to null by Stop
	 * Cycle.
	 */
	Sender myCyclicSender;
	/**
	 * Optional trace file; when it is null, TX and RX tracing is skipped.
	 */
	FileWriter tracer;



	public MainWindow(String title, SerialManager serialManagerInstance, FileWriter tracer) {
        mySerialManager = serialManagerInstance;
        // Both fields must be set before init runs, because init creates the listeners from
        // eventProcessor and those listeners use its SerialManager.
        eventProcessor = new Listeners(mySerialManager);
        this.tracer = tracer;
        init(title);
        setVisible(true);
    }

    private void init(String title) {

        this.setTitle(title);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		serialSettings.setLayout(new BoxLayout(serialSettings, BoxLayout.PAGE_AXIS));
		serialSettings.setAlignmentX(CENTER_ALIGNMENT);
		serialSettings.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		serialSettings.add(new JLabel("Parameters for serial port"));
		serialSettings.add(Box.createRigidArea(new Dimension(0, 20)));

		JPanel baudLine = new JPanel();
		baudLine.setLayout(new BoxLayout(baudLine, BoxLayout.LINE_AXIS));
		baudLine.setAlignmentX(CENTER_ALIGNMENT);
		baudLine.add(new JLabel("Baudrate"));
		baudRate.setPreferredSize(new Dimension(100,25));
		baudLine.add(baudRate);
		serialSettings.add(baudLine);

		JPanel dataBitLine = new JPanel();
		dataBitLine.setLayout(new BoxLayout(dataBitLine, BoxLayout.LINE_AXIS));
		dataBitLine.setAlignmentX(CENTER_ALIGNMENT);
		dataBitLine.add(new JLabel("Data bits"));
		dataBits.setPreferredSize(new Dimension(100,25));
		dataBitLine.add(dataBits);
		serialSettings.add(dataBitLine);

		JPanel stopBitLine = new JPanel();
		stopBitLine.setLayout(new BoxLayout(stopBitLine, BoxLayout.LINE_AXIS));
		stopBitLine.setAlignmentX(CENTER_ALIGNMENT);
		stopBitLine.add(new JLabel("Stop bits"));
		stopBits.setPreferredSize(new Dimension(100,25));
		stopBitLine.add(stopBits);
		serialSettings.add(stopBitLine);

		JPanel parityLine = new JPanel();
		parityLine.setLayout(new BoxLayout(parityLine, BoxLayout.LINE_AXIS));
		parityLine.setAlignmentX(CENTER_ALIGNMENT);
		parityLine.add(new JLabel("Parity"));
		parity.setPreferredSize(new Dimension(100,25));
		parityLine.add(parity);
		serialSettings.add(parityLine);

		// This replaces the empty border set above, since a component holds one border; only the
		// bevel remains.
		serialSettings.setBorder(new BevelBorder(BevelBorder.RAISED));

 	    // comport panel (serialPort)
 		serialPort.setLayout(new BoxLayout(serialPort, BoxLayout.PAGE_AXIS));
 		serialPort.setAlignmentX(CENTER_ALIGNMENT);
 		serialPort.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
 		serialPort.add(new JLabel("Serial port"));
 		serialPort.add(Box.createRigidArea(new Dimension(0, 20)));

		JPanel portListLine = new JPanel();
		portListLine.setLayout(new BoxLayout(portListLine, BoxLayout.LINE_AXIS));
		portListLine.setAlignmentX(CENTER_ALIGNMENT);
		portListLine.add(new JLabel("Choose from available ports"));
		portList.setPreferredSize(new Dimension(100,25));
		portListLine.add(portList);
		serialPort.add(portListLine);

		serialPort.add(openPort);
		serialPort.add(closePort);

		JPanel portStatusLine = new JPanel();
		portStatusLine.setLayout(new BoxLayout(portStatusLine, BoxLayout.LINE_AXIS));
		portStatusLine.setAlignmentX(CENTER_ALIGNMENT);
		portStatusLine.add(new JLabel("Status of serial port"));
		portStatus.setPreferredSize(new Dimension(100,25));
		portStatusLine.add(portStatus);
		serialPort.add(portStatusLine);

		serialPort.setBorder(new BevelBorder(BevelBorder.RAISED));

		// send data
		txPanel.setLayout(new BoxLayout(txPanel, BoxLayout.PAGE_AXIS));
		txPanel.setAlignmentX(CENTER_ALIGNMENT);
		txPanel.add(new JLabel("Data to send"));
		txPanel.add(Box.createRigidArea(new Dimension(0, 20)));

		JPanel txCmdLine = new JPanel();
		txCmdLine.setLayout(new BoxLayout(txCmdLine, BoxLayout.LINE_AXIS));
		txCmdLine.setAlignmentX(CENTER_ALIGNMENT);
		txCmdLine.add(new JLabel("Command-byte"));
		txCommand.setPreferredSize(new Dimension(100,25));
		txCmdLine.add(txCommand);
		txPanel.add(txCmdLine);

		JPanel txDataLine = new JPanel();
		txDataLine.setLayout(new BoxLayout(txDataLine, BoxLayout.LINE_AXIS));
		txDataLine.setAlignmentX(CENTER_ALIGNMENT);
		txDataLine.add(new JLabel("Data-bytes (seperate by space)"));
		txData.setPreferredSize(new Dimension(200,25));
		txDataLine.add(txData);
		txPanel.add(txDataLine);

		txPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

		txPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		txPanel.add(txSend);

		txPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		JPanel txCyclicLine = new JPanel();
		txCyclicLine.setLayout(new BoxLayout(txCyclicLine, BoxLayout.LINE_AXIS));
		txCyclicLine.setAlignmentX(CENTER_ALIGNMENT);
		txCyclicLine.add(new JLabel("Interval (1-255, 1 = 10ms)"));
		txInterval.setPreferredSize(new Dimension(50,25));
		txCyclicLine.add(txInterval);
		txCyclicLine.add(txStartSend);
		txStartSend.setEnabled(true);
		txCyclicLine.add(txStopSend);
		// Stop Cycle starts disabled because no Sender exists yet to stop.
		txStopSend.setEnabled(false);
		txPanel.add(txCyclicLine);

		txPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

		// rx data panel (rxPanel)
		rxPanel.setLayout(new BoxLayout(rxPanel, BoxLayout.PAGE_AXIS));
		rxPanel.setAlignmentX(CENTER_ALIGNMENT);
		rxPanel.add(new JLabel("Received data"));
		rxPanel.add(Box.createRigidArea(new Dimension(0, 20)));
		final JScrollPane rxScroll = new JScrollPane(rxData, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rxScroll.setPreferredSize(new Dimension(600,100));
		rxPanel.add(rxScroll);
		rxPanel.setBorder(new BevelBorder(BevelBorder.RAISED));


		// add event listener
		// 1. for GUI elements with themself
        portList.addActionListener(eventProcessor.new invokeSelectPort() );			// select listener & action
        openPort.addActionListener(eventProcessor.new invokeOpen() );			// select listener & action
        closePort.addActionListener(eventProcessor.new invokeClose() );			// select listener & action
        baudRate.addActionListener(eventProcessor.new invokeSelectBaud() );			// select listener & action
        dataBits.addActionListener(eventProcessor.new invokeSelectDataBits() );			// select listener & action
        stopBits.addActionListener(eventProcessor.new invokeSelectStopBits() );			// select listener & action
        parity.addActionListener(eventProcessor.new invokeSelectParity() );			// select listener & action

		// 2. for GUI elements with this frame
        txSend.addActionListener(this);
        txStartSend.addActionListener(this);
        txStopSend.addActionListener(this);



        // Selecting only after the listeners are attached makes each JComboBox fire an action
        // event, so SerialManager receives the defaults before any user choice: index 8 of
        // baudRate is 115200, index 3 of dataBits is 8, then 1 stop bit and no parity.
        baudRate.setSelectedIndex(8);
        dataBits.setSelectedIndex(3);
        stopBits.setSelectedIndex(0);
        parity.setSelectedIndex(0);


		// add all elements to main window frame
		JPanel tempContainer1 = new JPanel();
		tempContainer1.setLayout(new BoxLayout(tempContainer1, BoxLayout.PAGE_AXIS));
		tempContainer1.setAlignmentX(CENTER_ALIGNMENT);
		tempContainer1.add(Box.createRigidArea(new Dimension(0, 5)));
		tempContainer1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tempContainer1.add(serialPort);
		tempContainer1.add(serialSettings);
		tempContainer1.add(rxPanel);
		tempContainer1.add(txPanel);

		JPanel tempContainer2 = new JPanel();
		tempContainer2.setLayout(new BoxLayout(tempContainer2, BoxLayout.PAGE_AXIS));
		tempContainer2.setAlignmentX(CENTER_ALIGNMENT);
		tempContainer2.add(Box.createRigidArea(new Dimension(0, 5)));
		tempContainer2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// rxPanel was already added to tempContainer1, and a Swing component has a single parent,
		// so this add moves it and the receive area ends up in the right-hand column.
		tempContainer2.add(rxPanel);

		JPanel tempContainerAll = new JPanel();
		tempContainerAll.setLayout(new BoxLayout(tempContainerAll, BoxLayout.LINE_AXIS));
		tempContainerAll.setAlignmentX(CENTER_ALIGNMENT);
		tempContainerAll.add(tempContainer1);
		tempContainerAll.add(tempContainer2);

		add(tempContainerAll);
        pack();
    }

	public JComboBox getPortListBox() {
		return portList;
	}

	public void setPortStatus(String status) {
		// A null status is ignored and the previous text stays.
		if (status != null) portStatus.setText(status);
	}

	public void setSerialPorts(String[] ports) {
		// Items are appended to whatever the box already holds; a null or empty list adds only the
		// portUndef placeholder, which invokeSelectPort maps to no port.
		if (ports == null || ports.length==0)
		{
			portList.addItem(portUndef);
		}
		else
		{
			for (int i = 0; i < ports.length; i++) {
    			portList.addItem(ports[i]);
    		}
		}
	}


	@Override
	public void actionPerformed(ActionEvent src) {

		// handle stop-button
		if (src.getSource().equals(this.txStopSend))
		{
			if (this.myCyclicSender != null)
			{
				this.myCyclicSender.stopSending();
				this.myCyclicSender = null;
			}
			return;
		}


		LogManager.getLogger().log(Level.INFO, "Prepare message for sending...");
		String myTxCmdString = txCommand.getText().toUpperCase().trim();
		String myTxString = txData.getText().toUpperCase().trim();

		// The checks run in this order, and each failure reports through LogManager.error and
		// returns without sending: open port, non-empty command, non-empty data.
		if (mySerialManager.getPort() == null || mySerialManager.getPort().isOpened() == false)
		{
			LogManager.error("No com-port is open!", "Error sending message");
			return;
		}

		if (myTxCmdString == null || myTxCmdString.length() == 0)
		{
			LogManager.error("Comand-byte is empty!", "Error sending message");
			return;
		}

		if (myTxString == null || myTxString.length() == 0)
		{
			LogManager.error("Data-byte is empty!", "Error sending message");
			return;
		}
		
		// get command out of txCommand-Line

		byte myCommand;
		try {
			// The command is one hex number, and the cast keeps only its low 8 bits, so "41" gives
			// 0x41 and "1FF" (511) gives 0xFF.
			myCommand = (byte)Integer.parseInt(myTxCmdString, 16);
		} catch (NumberFormatException e) {
			LogManager.error("Comand-byte is invalid!", "Error sending message");
        	LogManager.getLogger().log(Level.SEVERE, "Error sending message", e);
			return;
		}


		// build array from data
		String[] myMessage = myTxString.split(" ");
		// Data is split on single spaces, so "0A ff" becomes {0x0A, (byte)0xFF} after
		// upper-casing; two spaces in a row leave an empty token, which the length check below
		// rejects.
		byte[] myRawMessage = new byte[myMessage.length];
		for (int i = 0; i < myRawMessage.length; i++)
		{
			String myRawString = myMessage[i];
			// Each token must be exactly two characters, so a single digit must be written as
			// "0A", not "A".
			if (myRawString.length() != 2)
			{
				LogManager.error("Data-byte " + myRawString + " is invalid! Format: nn mm ll", "Error sending message");
				return;
			}

			try {
				myRawMessage[i] = (byte)Integer.parseInt(myRawString, 16);
			} catch (NumberFormatException e) {
				LogManager.error("Data-byte " + myRawString + " is invalid!", "Error sending message");
        		LogManager.getLogger().log(Level.SEVERE, "Error sending message", e);
				return;
			}
		}

		// now just set one byte (command) to array-begin
		Translator.MowerMessage tempMesg = mySerialManager.getTranslator().encode(myCommand, myRawMessage);

		//
		// TRACER
		//
		if (tracer != null)
		{
			try {
				String tmp = "TX: ";

				// Writes one line such as "TX: 0AFF", with two uppercase hex digits per byte and
				// no separators, taken from the message returned by encode rather than from the
				// typed fields; flush puts each line in the file at once.
				byte [] rawMsg = tempMesg.getDataBytes();
				if (rawMsg != null && rawMsg.length > 0) {
					for (int i = 0; i < rawMsg.length; i++) {
						tmp += String.format("%02X", rawMsg[i]);
					}
				} else {
					tmp += "NULL";
				}
				tmp += "\n";
				tracer.write(tmp);
				tracer.flush();
			} catch (IOException e1) {
				// do nothing ...
			}
		}

		// get Delay
		int tempDelay=100;
		// The interval is parsed for every send, including a single Send, so non-numeric interval
		// text also stops a one-off send, while a number out of range only warns.
		try {
			// The interval counts in 10 ms steps, so 100 means 1 s. Anything outside 5..250 falls
			// back to 100.
			tempDelay = Integer.parseInt(txInterval.getText());
		} catch (NumberFormatException e) {
			LogManager.error("Delay is invalid!", "Error sending message");
        	LogManager.getLogger().log(Level.SEVERE, "Error sending message", e);
			return;
		}
		if (tempDelay < 5 || tempDelay > 250)
		{
			// set to 1s
			LogManager.warning("Delay is not in Range! Set to 100 (which is 1s).", "Error sending message");
			tempDelay = 100;
		}

		if (src.getSource().equals(this.txStartSend))
		{
			// The bytes were encoded once above, so editing the text fields after Start Cycle does
			// not change what this cycle sends.
			this.myCyclicSender = new Sender();
			this.myCyclicSender.registerSendButton(txSend);
			this.myCyclicSender.registerStartButton(txStartSend);
			this.myCyclicSender.registerStopButton(txStopSend);
			this.myCyclicSender.startSending(mySerialManager.getPort(), tempMesg.getDataBytes(), tempDelay);
		}

		if (src.getSource().equals(this.txSend))
		{
			// A single send goes through SerialManager, while the cycle is given the port object
			// and the bytes directly.
			mySerialManager.sendData(tempMesg.getDataBytes());
		}

	} // method

	public void addRxData (Translator.MowerMessage data) {

		String oldText = this.rxData.getText();
		String newText = new String();

		if (oldText == null || oldText.length() == 0) oldText = new String();

		//
		// TRACER
		//
		if (tracer != null)
		{
			try {
				// Same trace format as the TX side with the prefix "RX: "; a message without data
				// bytes is written as "RX: NULL".
				String tmp = "RX: ";

				byte [] rawMsg = data.getDataBytes();
				if (rawMsg != null && rawMsg.length > 0) {
					for (int i = 0; i < rawMsg.length; i++) {
						tmp += String.format("%02X", rawMsg[i]);
					}
				} else {
					tmp += "NULL";
				}
				tmp += "\n";
				tracer.write(tmp);
				tracer.flush();
			} catch (IOException e1) {
				// do nothing ...
			}
		}

		newText = data.getDataString();
		// The whole text is rebuilt with the new message on its own line; the first message is
		// written without a leading newline.
		if (oldText.length() > 0)
		{
			rxData.setText(oldText + "\n" + newText);
		} else {
			rxData.setText(newText);
		}
	}


} // class
