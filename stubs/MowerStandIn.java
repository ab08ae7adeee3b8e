/*
 * Stand-in for the mower: a plain replacement for the device, not the device. It lets the program's
 * serial jobs run on a machine that has neither mower nor serial port.
 *
 * socat makes a pty and links it at the port name given as first argument (default /dev/ttyUSB0),
 * which the program's port list shows. This class plays the mower at the far end: each well-formed
 * frame (0x02, command, length, data, CRC8, 0x03) is answered with one frame of the same command with
 * bit 0 set, which marks a response, and the same data. Frames that are not well formed get no answer.
 *
 * Start (needs socat, and root for a link in /dev):  java stubs/MowerStandIn.java [port]
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MowerStandIn {

	public static void main(String[] args) throws Exception {
		String port = args.length > 0 ? args[0] : "/dev/ttyUSB0";

		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "-")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// socat removes the link when it ends
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));

		InputStream fromProgram = socat.getInputStream();
		OutputStream toProgram = socat.getOutputStream();
		System.out.println("Mower stand-in listening on " + port);

		// A frame holds at most 255 data bytes, so an unfinished one always fits in the buffer.
		byte[] buf = new byte[1024];
		int count = 0;
		int read;

		while ((read = fromProgram.read(buf, count, buf.length - count)) > 0) {
			count += read;
			int start = 0;

			while (start < count) {
				// bytes before a start byte are dropped
				if (buf[start] != 0x02) {
					start++;
					continue;
				}
				// an unfinished frame waits for the rest
				if (count - start < 3) break;
				int length = buf[start + 2] & 0xFF;
				if (count - start < length + 5) break;

				byte command = buf[start + 1];
				byte[] data = Arrays.copyOfRange(buf, start + 3, start + 3 + length);

				if (buf[start + length + 4] == 0x03 && buf[start + length + 3] == crc8(command, data)) {
					toProgram.write(frame((byte) (command | 0x01), data));
					toProgram.flush();
					start += length + 5;
				} else {
					// not a frame: look for the next start byte
					start++;
				}
			}
			System.arraycopy(buf, start, buf, 0, count - start);
			count -= start;
		}
	}

	// 0x02, command, length, data, CRC8, 0x03
	static byte[] frame(byte command, byte[] data) {
		byte[] out = new byte[data.length + 5];
		out[0] = 0x02;
		out[1] = command;
		out[2] = (byte) data.length;
		System.arraycopy(data, 0, out, 3, data.length);
		out[data.length + 3] = crc8(command, data);
		out[data.length + 4] = 0x03;
		return out;
	}

	// CRC8 over command, length and data: LSB first, reflected polynomial 0x8C, start value 0
	static byte crc8(byte command, byte[] data) {
		byte[] all = new byte[data.length + 2];
		all[0] = command;
		all[1] = (byte) data.length;
		System.arraycopy(data, 0, all, 2, data.length);

		int crc = 0;
		for (byte value : all) {
			int b = value & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				boolean feedback = ((crc ^ b) & 1) != 0;
				crc >>= 1;
				if (feedback) crc ^= 0x8C;
				b >>= 1;
			}
		}
		return (byte) crc;
	}
}
