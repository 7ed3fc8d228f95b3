/*
 * Starts microphone capture with an AudioRecord and hands it to a new RecordThread, which feeds
 * samples to the shared Codec until stopRecorder clears isRecording.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.Record.L;

final class AudioRecorder {
	volatile boolean isRecording = false;
	Codec codec;
	private int recBufSize;
	private AudioRecord audioRecord;

	public AudioRecorder(Codec codec) {
		L.e(" creating Recorder");
		this.codec = codec;
	}

	public void startRecorder(int samRate, int channelConfig, int encodeBit) {

		recBufSize = AudioRecord
				.getMinBufferSize(samRate, channelConfig, encodeBit);
		L.e("recBufSize=" + Integer.toString(recBufSize));
		// The flag is set before the thread starts so that its read loop runs. The thread itself
		// stops and releases the recorder once it sees the flag false.
		isRecording = true;
		// A minimum below 4096, including a negative error code, is raised to 4096. The recorder
		// buffer is ten reads long.
		if (recBufSize < 4096)
			recBufSize = 4096;
		audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC, samRate,
				channelConfig, encodeBit, recBufSize * 10);

		new RecordThread(this, audioRecord, recBufSize).start();
	}
	public void stopRecorder() {
		isRecording = false;

	}
}
