/*
 * Reads a whole file into a new byte array sized from the file's length at the time of the call.
 */
package app.crashreport;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class FileBytes {
	static byte[] read(File file) throws IOException {
		byte[] content = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(content);
		}
		return content;
	}
}
