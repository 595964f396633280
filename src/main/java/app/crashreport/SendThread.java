package app.crashreport;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Sends the stack traces in filePath (a directory) in the background, then counts the latch down. Its arguments
 * come in the order that CrashReportSender.startSendThread passes them.
 */
final class SendThread extends Thread {
	private final ReportClient reportClient;
	private final String uuid;
	private final String filePath;
	private final CountDownLatch countDownSignal;

	SendThread(ReportClient reportClient, String uuid, String applicationName, String filePath, CountDownLatch countDownSignal) {
		super("CrashReportSender-" + applicationName);
		this.reportClient = reportClient;
		this.uuid = uuid;
		this.filePath = filePath;
		this.countDownSignal = countDownSignal;
	}

	@Override
	public void run() {
		CrashReportSender.sendInProgress = true;
		try {
			CrashReportSender.sendStackTraces(reportClient, uuid, new File(filePath));
		} finally {
			CrashReportSender.sendInProgress = false;
			countDownSignal.countDown();
		}
	}
}
