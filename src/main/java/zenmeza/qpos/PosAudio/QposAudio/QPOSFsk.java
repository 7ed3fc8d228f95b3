/*
 * Audio reader whose constructor sets the shared codec to FSK.
 */
package zenmeza.qpos.PosAudio.QposAudio;

/**
 * FSK调制的音频刷卡器。
 */
public final class QPOSFsk extends QPOSAudio {

	public QPOSFsk() {
		codec.setMode(0);
	}
}
