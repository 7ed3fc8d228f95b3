/*
 * Plays byte buffers as streamed audio on a dedicated HandlerThread. start builds the AudioTrack,
 * PlayThread and PlayHandler, play queues a buffer for PlayHandler to write, and stop tears all
 * three down. start must run before play, because mHandler is set only there.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import zenmeza.qpos.Record.L;

final class AudioPlayer {

	private int playBufSize;
	AudioTrack audioTrack;
	private Handler mHandler;
	private PlayThread worker;

	public AudioPlayer() {
		L.e(" creating Player");
	}

	public void play(byte[] data) {
		Message msg = new Message();
		msg.obj = data;
		mHandler.sendMessage(msg);
		L.e("Sent data to worker ");
	}

	public void start(int samRate, int outChanConfig, int encodeBit,
			float cutRate) {
		stop();
		// The track buffer is ten times double the minimum; for example, a 4096-byte minimum gives
		// 81920 bytes.
		playBufSize = AudioTrack.getMinBufferSize(samRate, outChanConfig,
				encodeBit) * 2;

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samRate,
				outChanConfig, encodeBit, playBufSize * 10,
				AudioTrack.MODE_STREAM);
		worker = new PlayThread(this);
		worker.start();
		// getLooper waits until the started thread has its looper, so the handler is bound to a
		// running queue.
		mHandler = new PlayHandler(this, worker.getLooper());
	}

	public void stop() {
		if (audioTrack != null) {
			// 先停播放线程（丢下排队的数据、等正在写的写完），再释放它用的track
			worker.getLooper().quit();
			try {
				worker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			audioTrack.release();
			audioTrack = null;
			L.e("Player worker is being stopped");
		}
	}
}
