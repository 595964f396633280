/*
 * Sends crash stack traces: files ending in ".stacktrace" are read, passed to a ReportClient and
 * deleted, while startSendThread launches a SendThread and returns its latch so callers can wait
 * on it.
 */
package app.crashreport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.CountDownLatch;

public final class CrashReportSender {
	static boolean sendInProgress;
	static final FilenameFilter stacktraceFilter = new FilenameFilter() {
		@Override
		public final boolean accept(File file, String s) {
			return s.endsWith(".stacktrace");
		}
	};

	// Sends every non-empty ".stacktrace" file in the directory, then deletes it.
	static void sendStackTraces(ReportClient reportClient, String id, File directory) {
		if (directory != null) {
			File[] files = directory.listFiles(stacktraceFilter);
			// listFiles yields null when the directory is missing or cannot be read.
			if (files != null && files.length != 0) {
				for (File file : files) {
					try {
						byte[] content = FileBytes.read(file);
						if (content.length != 0) {
							reportClient.send(id, content);
						}
						// Empty files are deleted unsent; if reading or sending throws, this is
						// skipped and the file stays.
						file.delete();
					} catch (Exception e) {
						e.getMessage();
					}
				}
			}
		}
	}

	public static synchronized CountDownLatch startSendThread(final ReportClient reportClient, final String uuid,
															  final String filePath, final String applicationName) {
		// A count of one means a single countDown releases every waiter.
		final CountDownLatch countDownSignal = new CountDownLatch(1);

		new SendThread(reportClient, uuid, applicationName, filePath, countDownSignal).start();

		return countDownSignal;
	}

}
