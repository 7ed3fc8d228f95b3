/*
 * Audio reader whose constructor switches the shared codec to differential PSK.
 */
package zenmeza.qpos.PosAudio.XAudio;

import zenmeza.qpos.PosAudio.QposAudio.QPOSAudio;

/**
 * X系列音频刷卡器：差分PSK调制。交易结果在一次通讯中全部返回，POSManage收到后即调用Stop。
 */
public final class XPOSAudio extends QPOSAudio {

	public XPOSAudio() {
		codec.setMode(1);
	}
}
