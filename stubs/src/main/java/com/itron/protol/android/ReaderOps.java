/*
 * 替身说明：itron SDK 替身（BLECommandController、CommandController）共用的刷卡器命令处理，本工程自写，
 * 不是厂商代码；设备本身见 com.itron.sim.SimReader。
 */
package com.itron.protol.android;

import com.itron.sim.SimCrypto;
import com.itron.sim.SimReader;

/**
 * 刷卡器命令：读终端号、算 MAC、装密钥、刷卡取磁道与密码
 */
final class ReaderOps {

	static final byte RESULT_OK = 0x00;
	/** 通讯失败、设备不在位 */
	static final byte RESULT_FAIL = 0x01;
	/** 等待超时 */
	static final byte RESULT_TIMEOUT = 0x02;
	/** 密钥未装入或校验值不对 */
	static final byte RESULT_KEY = 0x03;
	/** 参数错误、卡槽无卡 */
	static final byte RESULT_PARAM = 0x04;
	/** 用户在设备上取消 */
	static final byte RESULT_CANCEL = 0x0A;

	/**
	 * 刷卡过程中的提示回调（在调用线程上）
	 */
	interface Events {
		void waitingCard();

		void waitingPin();

		void timeout();
	}

	private ReaderOps() {
	}

	static CommandReturn result(byte code) {
		CommandReturn r = new CommandReturn();
		r.Return_Result = code;
		return r;
	}

	static CommandReturn terminalId(SimReader sim) {
		CommandReturn r = result(RESULT_OK);
		r.Return_TerID = sim.terminalIdBytes();
		return r;
	}

	static CommandReturn mac(SimReader sim, byte[] data) {
		byte[] mac = sim.mac(data);
		if (mac == null) {
			return result(RESULT_KEY);
		}
		CommandReturn r = result(RESULT_OK);
		r.Return_PSAMMAC = mac;
		return r;
	}

	static CommandReturn renewKey(SimReader sim, byte[] trackKey, byte[] pinKey, byte[] macKey) {
		return result(sim.loadWorkKeys(trackKey, pinKey, macKey) == 0 ? RESULT_OK : RESULT_KEY);
	}

	// 等待没有拿到卡/密码时的返回
	private static CommandReturn ended(int status, Events ev) {
		if (status == SimReader.CANCELLED) {
			return result(RESULT_CANCEL);
		}
		if (status == SimReader.TIMEOUT) {
			ev.timeout();
			return result(RESULT_TIMEOUT);
		}
		return result(RESULT_FAIL);
	}

	/**
	 * 等卡，读磁道（有 IC 卡且走芯片时带 55 域与卡序列号），mode 为 1 时再等密码
	 * @param mode 1 要密码，0 不要密码
	 * @param amount 设备上显示的金额（原样记录），可为 null
	 * @param chip 设备支持芯片读卡
	 */
	static CommandReturn swipe(SimReader sim, int mode, String amount, String type, int timeoutSec, boolean chip,
			Events ev) {
		sim.recordTransaction(amount, type);
		long timeoutMs = timeoutSec * 1000L;
		ev.waitingCard();
		int st = sim.awaitCard(timeoutMs, chip);
		if (st != SimReader.OK) {
			return ended(st, ev);
		}
		SimReader.Card card = sim.activeCard();
		byte[] track = sim.encryptTrack(card.track2);
		if (track == null) {
			return result(RESULT_KEY);
		}
		CommandReturn r = result(RESULT_OK);
		if (mode == 1) {
			ev.waitingPin();
			st = sim.awaitPin(timeoutMs);
			if (st != SimReader.OK) {
				return ended(st, ev);
			}
			byte[] pin = sim.pinBlock(sim.takePin(), card.pan);
			if (pin == null) {
				return result(RESULT_KEY);
			}
			r.Return_PSAMPIN = pin;
		}
		r.Return_PSAMNo = sim.terminalIdBytes();
		r.Return_PSAMTrack = track;
		if (chip && card.isIc()) {
			r.CardType = 1;
			r.emvinfo = card.field55;
			r.emvDataInfo = SimCrypto.unhex(card.field55);
			r.CardSerial = new byte[] { (byte) Integer.parseInt(card.cardSerial) };
		}
		return r;
	}
}
