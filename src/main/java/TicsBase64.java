/*
 * Decodes standard base64 into bytes, stopping at the first '=' and skipping characters outside
 * the alphabet.
 */
import java.io.ByteArrayOutputStream;

// Minimal standard base64 decoder.
class TicsBase64 {
	static byte[] decode(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		// Starting at -8 delays the first byte until 8 bits exist: for "TQ", T gives bits -2, Q
		// gives bits 4 and buffer 1232, and 1232 >> 4 gives byte 77.
		int bits = -8;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int value;
			if (c == '=') break;
			if (c >= 'A' && c <= 'Z') value = c - 'A';
			else if (c >= 'a' && c <= 'z') value = c - 'a' + 26;
			else if (c >= '0' && c <= '9') value = c - '0' + 52;
			else if (c == '+') value = 62;
			else if (c == '/') value = 63;
			else continue;
			buffer = (buffer << 6) + value;
			bits += 6;
			if (bits >= 0) {
				out.write((buffer >> bits) & 0xff);
				bits -= 8;
			}
		}
		return out.toByteArray();
	}
}
