/*
 * A HandlerThread that supplies the looper on which PlayHandler writes audio; run just enters the
 * standard loop.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.os.HandlerThread;

import zenmeza.qpos.Record.L;

class PlayThread extends HandlerThread {
	final AudioPlayer player;

	public PlayThread(AudioPlayer player) {
		super("voice play thread");
		this.player = player;
		L.e(" creating Player worker");
	}

	@Override
	public void run() {
		super.run();
	}
}
