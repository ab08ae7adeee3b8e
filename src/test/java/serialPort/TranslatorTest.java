package serialPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import main.Dialogs;

/**
 * Frame rules that receiving rests on: 0x02, command, length, data, CRC8, 0x03. The encoding of a
 * frame is checked by the send job's trace.
 */
public class TranslatorTest {

	private final Translator myTranslator = new Translator();

	// a modal dialog that no test closes fails the test instead of holding the run
	@Rule
	public Timeout myTimeout = Timeout.seconds(60);

	@Test
	public void decodeMarksAnEvenCommandAsRequest() {
		// an odd command is a response, as the receive job shows
		Translator.MowerMessage request = myTranslator.decode("02 10 02 01 02 0F 03");
		assertEquals("RAW: 02100201020F03    DIR: request  CMD: 10  LEN: 02  DATA: 01 02", request.getDataString());
	}

	@Test
	public void decodeRejectsBadStartEndLengthAndChecksum() throws Exception {
		assertEquals("Command does not start with 0x02 - message ignored", rejected("03 11 02 01 02 80 03"));
		assertEquals("Command does not end with 0x03 - message ignored", rejected("02 11 02 01 02 80 02"));
		assertEquals("CRC does not match - message ignored", rejected("02 11 02 01 03 80 03"));
		// a frame read only in part
		assertEquals("Message is too short - message ignored", rejected("02 11"));
		assertEquals("Length does not match - message ignored", rejected("02 11 05 01 02 80 03"));
	}

	private String rejected(String frame) throws Exception {
		AtomicReference<Object> result = new AtomicReference<>("not run");
		String message = Dialogs.closeNext(() -> result.set(myTranslator.decode(frame)));
		assertNull(result.get());
		return message;
	}
}
