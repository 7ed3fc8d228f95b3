/*
 * Runs on the PlayThread looper and writes each queued buffer to the player's AudioTrack, so
 * blocking writes never hold up the caller of play.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import zenmeza.qpos.Record.L;

class PlayHandler extends Handler {
	final AudioPlayer player;

	public PlayHandler(AudioPlayer player, Looper looper) {
		super(looper);
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		byte[] data = (byte[]) msg.obj;
		player.audioTrack.play();
		player.audioTrack.write(data, 0, data.length);
		// In stream mode, stop lets the written data finish playing before halting.
		player.audioTrack.stop();
		L.e(data.length + " bytes sent to device");
	}
}
