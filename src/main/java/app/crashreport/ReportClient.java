package app.crashreport;

import java.io.IOException;

/**
 * Where crash reports go.
 */
public interface ReportClient {
	/**
	 * Sends one report (a stack trace file's content) of the installation id.
	 */
	void send(String id, byte[] content) throws IOException;
}
