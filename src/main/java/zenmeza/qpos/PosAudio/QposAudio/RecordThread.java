/*
 * Reads microphone samples in recBufSize chunks while recorder.isRecording is set and hands each
 * chunk to the recorder's codec. When the flag drops, it stops recording, and the finally block
 * releases the AudioRecord whether the loop ended normally or threw.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioRecord;
import android.os.Process;

import zenmeza.qpos.Record.L;

class RecordThread extends Thread {
	final AudioRecorder recorder;
	private int recBufSize;
	private AudioRecord audioRecord;

	public RecordThread(AudioRecorder recorder, AudioRecord audioRecord,
			int recBufSize) {
		this.recorder = recorder;
		L.e(" creating Recorder worker");
		this.audioRecord = audioRecord;
		this.recBufSize = recBufSize;
	}

	public void run() {
		// 录音线程自己用音频优先级
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			byte[] recData = new byte[recBufSize];
			audioRecord.startRecording();
			while (recorder.isRecording) {
				int recLen = audioRecord.read(recData, 0, recBufSize);
				// Error codes and empty reads are skipped. Each good read is copied to an
				// exact-length array because the next read reuses recData.
				if (recLen > 0) {
					byte[] data = new byte[recLen];
					System.arraycopy(recData, 0, data, 0, recLen);
					recorder.codec.dataIn(data);
				}

			}
			audioRecord.stop();
			L.e("Recorder worker stopped");
		} catch (Throwable x) {
			// 录音启动或读取失败：记下原因，录音器照样释放
			L.e("Recorder worker failed: " + x);
		} finally {
			audioRecord.release();
		}
	}
}
