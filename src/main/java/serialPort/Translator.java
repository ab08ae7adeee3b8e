package serialPort;

import jssc.SerialPort;

import main.LogManager;

/**
 * Builds and parses frames laid out as 0x02, command, length, data bytes, checksum, 0x03.
 */
public class Translator {

	SerialPort test = null;

	final String REQUEST = "request";
	final String RESPONSE = "response";

	public Translator() {
		
	}
	
	/**
	 * The message class
	 *
	 */
	public class MowerMessage {
		byte commandByte;
		byte[] intData;
		String direction;
		byte length;
		byte chkSum;

		/**
		 * The constructor of a simple message
		 * @param commandByte	command byte of message
		 * @param direction		direction of message
		 * @param length 		length of message
		 * @param crc 			CRC of message
		 * @param data 			Data of message
		 */
		public MowerMessage(byte commandByte, String direction, byte length, byte crc, byte[] data) {

			LogManager.info("New message: CMD 0x" + String.format("%02X", commandByte) +" DIR "+ direction +" LEN "+length+" CRC 0x"+ String.format("%02X", crc));

			this.commandByte = commandByte;
			this.direction = direction;
			this.length = length;
			this.chkSum = crc;
			this.intData = data;
		}

		/**
		 * Returns byte array from class
		 */
		public byte[] getDataBytes() {

			// The frame is the data plus five framing bytes, so length 3 gives 8 bytes.
			byte[] data = new byte[length+5];

			// Build command
			data[0] = 0x02;
			data[1] = commandByte;
			data[2] = length;

			for(int i=0; i<length; i++) {
				data[i+3] = intData[i];
			}

			data[length+3] = chkSum;
			data[length+4] = 0x03;

			return data;
		}

		public String getDataString() {

			byte[] rawMsg = getDataBytes();

			String retVal = new String();

			retVal += "RAW: ";
			for(int i=0; i<rawMsg.length; i++) {
				retVal += String.format("%02X", rawMsg[i]);
			}

			retVal += "    DIR: " + direction + "  ";
			retVal += "CMD: " + String.format("%02X", commandByte) + "  ";
			retVal += "LEN: " + String.format("%02X", length) + "  ";
			retVal += "DATA: ";

			for(int i=0; i<intData.length; i++) {
				retVal += String.format("%02X", intData[i]);

				if(i < intData.length-1) {
					retVal += " ";
				}
			}
			return retVal;
		}
	}

	// Encodes a whole mower-message from a mower-command
	public MowerMessage encode(byte commandByte, byte[] data) {

		if(data == null) {
			LogManager.warning("No data supplied - message ignored");
			return null;
		}

		byte length = (byte) data.length;
		byte crc = generateChecksum(commandByte, data);

		// Encoded messages are always marked as requests.
		return new MowerMessage(commandByte, REQUEST, length, crc, data);
	}

	//Input data should be in hex
	public MowerMessage decode(String data) {

		// Expects two hex digits per byte plus one separator character, with none after the last
		// byte. For example "02 11 00 5A 03" has 14 characters and gives (14+1)/3 = 5 bytes.
		byte[] wholeData = new byte[(data.length()+1)/3];

		byte command = 0;
		byte length = 0;
		byte[] intData;
		byte direction = 0;
		byte chkSum = 0;

		// Convert hex data into byte array
		for(int i=0; i<wholeData.length; i++) {
			int j = i*3;
			String sub = data.substring(j, j+2);
			wholeData[i] = (byte) Integer.parseInt(sub, 16);
		}

		// The smallest frame has five bytes: start byte, command, length, checksum and end byte.
		if (wholeData.length < 5) {
			LogManager.warning("Message is too short - message ignored", "Message error");
			return null;
		}

		// Does the message start and end correctly?
		if (wholeData[0] == (byte)0x02) {
			command = wholeData[1];
			length = wholeData[2];
		} else {
			LogManager.warning("Command does not start with 0x02 - message ignored", "Message error");
			return null;
		}

		// Set direction
		direction = (byte) (wholeData[1] & 0x01);

		// Extract actual data, no more than has arrived before the checksum and end byte
		intData = new byte[Math.max(0, Math.min(length, wholeData.length - 5))];

		for(int i=0; i<intData.length; i++) {
			intData[i] = wholeData[i+3];
		}

		if(length != intData.length) {
			LogManager.warning("Length does not match - message ignored", "Message error");
			return null;
		}

		// The end byte follows the start byte, command, length, data and checksum, so it sits at
		// index length + 4.
		if (wholeData[4+length] == (byte)0x03) {
		} else {
			LogManager.warning("Command does not end with 0x03 - message ignored", "Message error");
			return null;
		}

		// The checksum is the byte just before the end marker.
		chkSum = wholeData[length+3];

		// Is the CRC correct?
		if (chkSum == generateChecksum(command, intData)) {
		} else {
			LogManager.warning("CRC does not match - message ignored", "Message error");
			return null;
		}

		String dir;

		if(direction == 1) {
			dir = RESPONSE;
		} else {
			dir = REQUEST;
		}

		// Build message object and return
		return new MowerMessage(command, dir, length, chkSum, intData);
	}

	/**
	 * Generates the CRC8 checksum over command, data length and user data
	 * 
	 * @param command	command byte of message
	 * @param userData	data of message
	 * @return checksum
	 */
	public byte generateChecksum(byte command, byte[] userData) {
		/*
		 * data:
		 * command
		 * data_len
		 * userdata ...
		 *
		 * crc8_poly = 0x18 = 0001 1000
		 * crc = 0x00
		 * for all bytes b in data
		 * {
		 * BitCounter = 8		// one byte
		 * do
		 * {
		 * feedback = (crc ^ b) & 1		// LSB of (crc xor byte)
		 * if feedback 1 then
		 * crc = crc ^ crc8_poly	// calculate CRC
		 * crc = (crc >> 1) & 0x7f
		 * if feeback = 1 then crc = crc | 0x80 // msb of crc = feedback
		 * b = b >> 1				// next bit of byte
		 * decrement BitCounter
		 * } while( BitCounter )
		 * }
		 * return crc
		 */

		byte[] data = new byte[userData.length + 2];

		byte crc8poly = 0x18; // 0001 1000
		byte crc = 0x00; // 0000 0000
		byte feedback = 0x00;

		data[0] = command;
		// The length enters the checksum as the size of the data array.
		data[1] = (byte) userData.length;

		for (int i = 0; i < userData.length; i++) {
			data[i + 2] = userData[i];
		}

		for (int i = 0; i < data.length; ++i) { // Schleife über Bytes im Array
			byte b = data[i];
			byte bitCounter = 8; // 8 Bit pro byte für CRC
			do {
				feedback = (byte) ((crc ^ b) & 1); // XOR feedback - bit
				if (feedback == 1) // Bei 1 ..
				{
					// XOR with 0x18 before the shift, together with setting bit 7 below, gives the
					// same result as shifting first and then XORing with 0x8C.
					crc = (byte)(crc ^ crc8poly); // .. crc = crc xor crc8_poly
				}
				// byte is signed and >> copies the top bit. The mask clears that bit before the
				// feedback bit is put there.
				crc = (byte) ((crc >> 1) & 0x7F); // crc ein Bit nach rechts
				// schieben
				if (feedback == 1) {
					crc |= 0x80; // ..und crc.7 = feedback
				}
				// Each round uses only the low bit of b, so the sign extension of b >> 1 has no
				// effect on the result.
				b = (byte) (b >> 1); // // über nächstes Bit in byte
				--bitCounter; // billige Schleife
			} while (bitCounter > 0);
		}
		return crc;
	}
}
