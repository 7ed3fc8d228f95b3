/*
 * Appends one timestamped line per call to a log file in app storage, opening and closing the file
 * each time; calls are serialized by the class lock.
 */
package zenmeza.qpos.Record;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通讯日志写文件，由POSManage.setDebugMode开关。
 * 文件为应用私有目录下的qpos_log.txt，每行前加时间。
 */
public final class Lw {

	private static final String FILE_NAME = "qpos_log.txt";

	private static volatile boolean isWrite = false;

	private Lw() {
	}

	/**
	 * 打开或关闭写文件
	 */
	public static void setWrite(boolean write) {
		isWrite = write;
	}

	/**
	 * 追加一行日志；未打开或context为null时不写，写失败时忽略
	 */
	public static synchronized void WriteLog(Context context, String msg) {
		if (!isWrite || context == null) {
			return;
		}
		Writer writer = null;
		try {
			File dir = context.getExternalFilesDir(null);
			// getExternalFilesDir(null) returns null when shared storage is unavailable; internal
			// files then hold the log.
			if (dir == null) {
				dir = context.getFilesDir();
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
			// Append mode keeps earlier lines.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, FILE_NAME), true), "UTF-8");
			writer.write(time + " " + msg + "\n");
		} catch (Exception e) {
			L.e("写日志文件失败：" + e);
		} finally {
			// This runs even when writing fails, so the stream is closed; close errors are
			// dropped.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
