package serialPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import main.Dialogs;

/**
 * Frame rules that sending and receiving rest on: 0x02, command, length, data, CRC8, 0x03.
 */
public class TranslatorTest {

	private final Translator myTranslator = new Translator();

	@Test
	public void encodeFramesDataWithCrc8() {
		assertArrayEquals(new byte[] {0x02, 0x10, 0x02, 0x01, 0x02, 0x0F, 0x03},
				myTranslator.encode((byte) 0x10, new byte[] {0x01, 0x02}).getDataBytes());
		// bytes with the top bit set must not carry their sign into the checksum
		assertArrayEquals(new byte[] {0x02, (byte) 0xFF, 0x02, (byte) 0x80, (byte) 0xFE, (byte) 0xE0, 0x03},
				myTranslator.encode((byte) 0xFF, new byte[] {(byte) 0x80, (byte) 0xFE}).getDataBytes());
	}

	@Test
	public void decodeTellsResponseFromRequestByBitZero() {
		Translator.MowerMessage response = myTranslator.decode("02 11 02 01 02 80 03");
		assertEquals("RAW: 02110201028003    DIR: response  CMD: 11  LEN: 02  DATA: 01 02", response.getDataString());

		Translator.MowerMessage request = myTranslator.decode("02 10 02 01 02 0F 03");
		assertEquals("RAW: 02100201020F03    DIR: request  CMD: 10  LEN: 02  DATA: 01 02", request.getDataString());
	}

	@Test
	public void decodeRejectsBadStartEndAndChecksum() throws Exception {
		assertEquals("Command does not start with 0x02 - message ignored", rejected("03 11 02 01 02 80 03"));
		assertEquals("Command does not end with 0x03 - message ignored", rejected("02 11 02 01 02 80 02"));
		assertEquals("CRC does not match - message ignored", rejected("02 11 02 01 03 80 03"));
	}

	private String rejected(String frame) throws Exception {
		AtomicReference<Object> result = new AtomicReference<>("not run");
		String message = Dialogs.closeNext(() -> result.set(myTranslator.decode(frame)));
		assertNull(result.get());
		return message;
	}
}
