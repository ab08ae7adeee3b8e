/*
 * Turns selections and clicks on the serial-port controls into calls on one shared SerialManager,
 * logging each choice through LogManager first. Each inner class is an ActionListener for one
 * widget. Because the inner classes are non-static, instances are created from a Listeners object
 * (MainWindow does this with eventProcessor.new ...), and all of them use that object's
 * mySerialManager. The combo-box listeners read the chosen item from the event source, so each
 * must be attached to a JComboBox whose items have the type it casts to: String for port, stop
 * bits and parity, Integer for baud rate and data bits.
 */
package userInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import jssc.SerialPort;

import main.LogManager;

import serialPort.SerialManager;

public class Listeners {

    /**
     * Shared by every listener created from this object; in this class only the constructor sets
     * it.
     */
    SerialManager mySerialManager = null;

    public Listeners (SerialManager serialManagerInstance){
        mySerialManager = serialManagerInstance;
    }



    // select port
    public class invokeSelectPort implements ActionListener {
        @Override
        public void actionPerformed (ActionEvent src) {
            JComboBox portsTemp = (JComboBox)src.getSource();
            String portTemp = (String)portsTemp.getSelectedItem();
            // A null selection and the placeholder text MainWindow.portUndef, which is shown when
            // no ports were found, both become choosePort(null), so the manager never receives the
            // placeholder as a port name.
            if (portTemp == null) {
                LogManager.info("Selected port: NULL");
                mySerialManager.choosePort(null);
            } else {
                if (portTemp.equals(MainWindow.portUndef)) {
                    LogManager.info("Selected port: UNDEF");
                    mySerialManager.choosePort(null);
                } else {
                    LogManager.info("Selected port: " + portTemp);
                    mySerialManager.choosePort(portTemp);
                }
            }
        }
    }


    // open port
    public class invokeOpen implements ActionListener {
        @Override
        public void actionPerformed (ActionEvent src) {
            LogManager.info("Try to open port...");
            // Opens whatever port and settings were last handed to the manager; the result of the
            // call is not examined here.
            mySerialManager.openPort();
        }
    }


	// close port
    public class invokeClose implements ActionListener {
        @Override
        public void actionPerformed (ActionEvent src) {
            LogManager.info("Close port...");
            mySerialManager.closePort();
        }
    }

    // select baudrate
    public class invokeSelectBaud implements ActionListener {
        @Override
        public void actionPerformed (ActionEvent src) {
            JComboBox baudTemp = (JComboBox)src.getSource();
            Integer baudrate = (Integer)baudTemp.getSelectedItem();
            LogManager.info("Selected Baudrate: " + baudrate);
            // Only the eleven rates offered by MainWindow's baud box are forwarded; any other
            // Integer falls to default and leaves the current rate unchanged.
            switch (baudrate) {
                case 300 :	mySerialManager.setBaud(300); break;
                case 600 :  mySerialManager.setBaud(600); break;
                case 1200 :	mySerialManager.setBaud(1200); break;
                case 4800 :	mySerialManager.setBaud(4800); break;
                case 9600 :	mySerialManager.setBaud(9600); break;
                case 14400 : mySerialManager.setBaud(14400); break;
                case 38400 : mySerialManager.setBaud(38400); break;
                case 57600 : mySerialManager.setBaud(57600); break;
                case 115200 : mySerialManager.setBaud(115200); break;
                case 128000 : mySerialManager.setBaud(128000); break;
                case 256000 : mySerialManager.setBaud(256000); break;
                default: break;
            }
        }
    }

    // select databits
    public class invokeSelectDataBits implements ActionListener {
        @Override
        public void actionPerformed (ActionEvent src) {
            JComboBox databTemp = (JComboBox)src.getSource();
            Integer datab = (Integer)databTemp.getSelectedItem();
            LogManager.info("Selected Databits: " + datab);
            // A value outside 5 to 8 falls to default and leaves the data bits unchanged.
            switch (datab) {
                case 5 : mySerialManager.setDataBits(5); break;
                case 6 : mySerialManager.setDataBits(6); break;
                case 7 : mySerialManager.setDataBits(7); break;
                case 8 : mySerialManager.setDataBits(8); break;
                default: break;
            }
        }
    }

    // select stopbits
    public class invokeSelectStopBits implements ActionListener {
        @Override
        public void actionPerformed (ActionEvent src) {
            JComboBox stopbTemp = (JComboBox)src.getSource();
            // Each match below maps the displayed text to a jssc SerialPort constant instead of
            // passing the number itself.
            String stopb = (String)stopbTemp.getSelectedItem();
            LogManager.info("Selected Stopbits: " + stopb);
            // "1,5" is matched with a comma because that is how the combo box item is written. Text
            // that matches none of the three items changes nothing.
            if (stopb.equals("1")) mySerialManager.setStopBits(SerialPort.STOPBITS_1);	//1
            if (stopb.equals("1,5")) mySerialManager.setStopBits(SerialPort.STOPBITS_1_5);	//1,5
            if (stopb.equals("2")) mySerialManager.setStopBits(SerialPort.STOPBITS_2);	//2
        }
    }

    // select parity
    public class invokeSelectParity implements ActionListener {
        @Override
        public void actionPerformed (ActionEvent src) {
            JComboBox parityTemp = (JComboBox)src.getSource();
            // Parity is matched by exact, case-sensitive text, so the items in MainWindow's parity
            // box must stay these lowercase names.
            String parity = (String)parityTemp.getSelectedItem();
            LogManager.info("Selected Parity: " + parity);
            // A name not listed here changes nothing.
            if (parity.equals("even")) mySerialManager.setParity(SerialPort.PARITY_EVEN);	//even
            if (parity.equals("odd")) mySerialManager.setParity(SerialPort.PARITY_ODD);   //odd
            if (parity.equals("none")) mySerialManager.setParity(SerialPort.PARITY_NONE);	//none
            if (parity.equals("mark")) mySerialManager.setParity(SerialPort.PARITY_MARK);	//mark
        }
    }



}
