/*
 * Software audio modem: encode frames bytes and turns each bit into 16-bit little-endian PCM. On
 * the receive side, dataIn buffers recorded PCM, demodulate slides a bit-wide decision window over
 * it to find start bits and decode bytes into received, and dataOut drains them. Every public
 * method synchronizes on the instance because the mode, timing settings, PSK phase and sample
 * buffer are shared by both directions.
 */
package zenmeza.qpos.PosAudio.NativeInterface;

import java.io.ByteArrayOutputStream;

/**
 * 音频调制解调器（代替原先的本地编解码库，纯Java实现）。
 *
 * 发送：每个字节按“起始位0 + 8位数据（低位在前）+ 停止位1”成帧，前面加若干空闲位1，
 * 再调制成16位单声道PCM（小端）：
 * 模式0为FSK，1用载波频率、0用一半频率；模式1为差分PSK，0使载波反相、1保持相位。
 * 每位的采样数 = 每周期采样数 × 每位周期数 × 2。
 * 接收：dataIn送入录音的PCM数据，解出的字节由dataOut取走。
 */
public class Codec {

	/**
	 * 最少的空闲位数
	 */
	private static final int MIN_IDLE_BITS = 4;
	/**
	 * 接收缓冲最多保留的采样数（约10秒）
	 */
	private static final int MAX_SAMPLES = 441000;

	/**
	 * 0 selects FSK and 1 differential PSK; setMode maps any other value to 0.
	 */
	private int mode = 0;
	/**
	 * 每个载波周期的采样数
	 */
	private int cycleSamples = 12;
	/**
	 * 每位的载波周期数
	 */
	private int bitCycles = 4;
	/**
	 * 发送前导的空闲位数
	 */
	private int idleBits = MIN_IDLE_BITS;
	/**
	 * 差分PSK当前相位（1或-1）
	 */
	private int phase = 1;

	/**
	 * Recorded samples not yet consumed occupy indices 0 to sampleCount-1.
	 */
	private short[] samples = new short[0];
	private int sampleCount = 0;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	/**
	 * 设置调制方式：0为FSK，1为差分PSK
	 */
	public synchronized void setMode(int mode) {
		this.mode = mode == 1 ? 1 : 0;
	}

	/**
	 * 设置调制参数。用到的是：group_size（每周期采样数，至少4）、bit_clk（每位周期数，至少1）、
	 * idlebit（前导空闲位数）；其余参数只影响设备端的判决，这里不用。
	 */
	public synchronized void java_set_psk_para(byte type, byte group_size, byte carrier_cycle, byte bit_clk,
			byte carrierType, byte fsk_para2, byte bit_stripe_ratio, byte startbit, byte idlebit, byte stopbit,
			byte responseEdge) {
		// & 0xFF reads each byte as unsigned before clamping, so a byte of -1 counts as 255.
		cycleSamples = Math.max(4, group_size & 0xFF);
		bitCycles = Math.max(1, bit_clk & 0xFF);
		idleBits = Math.max(MIN_IDLE_BITS, Math.min(64, idlebit & 0xFF));
	}

	/**
	 * 把数据调制成PCM（16位小端）
	 */
	public synchronized byte[] encode(byte[] data) {
		// The defaults (12 samples per cycle, 4 cycles per bit, 4 idle bits) turn one byte into 18
		// bits of 96 samples each, which is 3456 output bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < idleBits; i++) {
			putBit(out, 1);
		}
		if (data != null) {
			for (byte b : data) {
				putBit(out, 0);
				for (int bit = 0; bit < 8; bit++) {
					putBit(out, (b >> bit) & 1);
				}
				putBit(out, 1);
			}
		}
		for (int i = 0; i < MIN_IDLE_BITS; i++) {
			putBit(out, 1);
		}
		return out.toByteArray();
	}

	/**
	 * 清除发送相位和接收缓冲
	 */
	public synchronized void reset() {
		phase = 1;
		sampleCount = 0;
		received.reset();
	}

	/**
	 * 送入录音数据（16位小端PCM），解出的字节放入接收缓冲
	 */
	public synchronized void dataIn(byte[] pcm) {
		if (pcm == null || pcm.length < 2) {
			return;
		}
		int count = pcm.length / 2;
		if (sampleCount + count > samples.length) {
			short[] larger = new short[Math.max(samples.length * 2, sampleCount + count)];
			System.arraycopy(samples, 0, larger, 0, sampleCount);
			samples = larger;
		}
		for (int i = 0; i < count; i++) {
			// Little-endian: the low byte is masked to unsigned and the high byte keeps its sign;
			// an odd last byte is ignored.
			samples[sampleCount++] = (short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] << 8));
		}
		demodulate();
		// This trim runs after demodulate, so only undecoded samples beyond MAX_SAMPLES are lost,
		// oldest first.
		if (sampleCount > MAX_SAMPLES) {
			drop(sampleCount - MAX_SAMPLES);
		}
	}

	/**
	 * 取走已解出的字节（没有时为空数组）
	 */
	public synchronized byte[] dataOut() {
		byte[] data = received.toByteArray();
		received.reset();
		return data;
	}

	private int bitSamples() {
		return cycleSamples * bitCycles * 2;
	}

	private void putBit(ByteArrayOutputStream out, int bit) {
		int n = bitSamples();
		double freq;
		if (mode == 0) {
			// With the defaults, bit 1 spans 8 carrier cycles and bit 0 spans 4; both are whole
			// cycles, so each bit starts and ends at phase zero.
			freq = bit == 1 ? 1.0 / cycleSamples : 0.5 / cycleSamples;
		} else {
			freq = 1.0 / cycleSamples;
			if (bit == 0) {
				// phase persists across bits and encode calls until reset, so each 0 inverts the
				// carrier against the previous bit.
				phase = -phase;
			}
		}
		int sign = mode == 0 ? 1 : phase;
		for (int i = 0; i < n; i++) {
			short v = (short) (sign * 16000 * Math.sin(2 * Math.PI * freq * i));
			out.write(v & 0xFF);
			out.write((v >> 8) & 0xFF);
		}
	}

	/**
	 * 判决从start开始的一位。FSK比较两个频率的能量，PSK与前一位做相关（相位不变为1）。
	 * @return 0、1，无信号时为-1
	 */
	private int decideBit(int start) {
		int n = bitSamples();
		if (mode == 0) {
			// 非相干检测：分别求窗口内载波频率和一半频率的能量，取大者
			double f1 = 2 * Math.PI / cycleSamples;
			double f0 = Math.PI / cycleSamples;
			double c1 = 0, s1 = 0, c0 = 0, s0 = 0;
			long energy = 0;
			for (int i = 0; i < n; i++) {
				int x = samples[start + i];
				c1 += x * Math.cos(f1 * i);
				s1 += x * Math.sin(f1 * i);
				c0 += x * Math.cos(f0 * i);
				s0 += x * Math.sin(f0 * i);
				energy += Math.abs(x);
			}
			if (energy / n < 1000) {
				return -1;
			}
			return c1 * c1 + s1 * s1 > c0 * c0 + s0 * s0 ? 1 : 0;
		}
		// PSK needs the preceding bit window as its reference, so the first n samples cannot be
		// judged.
		if (start < n) {
			return -1;
		}
		long corr = 0;
		long energy = 0;
		for (int i = 0; i < n; i++) {
			corr += (long) samples[start + i] * samples[start - n + i];
			energy += Math.abs(samples[start + i]);
		}
		if (energy / n < 1000) {
			return -1;
		}
		return corr >= 0 ? 1 : 0;
	}

	/**
	 * 找起始位并按位解出字节，已处理的采样丢弃。
	 * 判决窗口从空闲位滑入起始位时，窗口过半进入起始位才判为0，所以起始位在首个判0位置之后半位处。
	 */
	private void demodulate() {
		int n = bitSamples();
		int half = n / 2;
		int step = Math.max(1, n / 8);
		int pos = mode == 0 ? 0 : n;
		// Half a bit plus ten bit windows must follow pos: the start bit, eight data bits and the
		// stop bit.
		while (pos + n * 11 <= sampleCount) {
			// Two zero decisions n/8 apart (12 samples by default) mark a candidate start; first
			// zeros at pos 200 put the start bit at 248.
			if (decideBit(pos) != 0 || decideBit(pos + step) != 0) {
				pos += step;
				continue;
			}
			int begin = pos + half;
			// 起始位之前须是完整的一位1（空闲位或上一字节的停止位）
			if (begin < n || decideBit(begin - n) != 1) {
				pos += step;
				continue;
			}
			int value = 0;
			boolean ok = true;
			for (int bit = 0; bit < 8; bit++) {
				int b = decideBit(begin + (bit + 1) * n);
				if (b < 0) {
					ok = false;
					break;
				}
				value |= b << bit;
			}
			if (ok && decideBit(begin + 9 * n) == 1) {
				received.write(value);
				// 从停止位开始继续找下一个起始位
				pos = begin + 9 * n;
			} else {
				pos += step;
			}
		}
		// PSK keeps one bit before pos as the correlation reference; everything earlier is
		// discarded.
		int consumed = mode == 0 ? pos : pos - n;
		if (consumed > 0) {
			drop(consumed);
		}
	}

	private void drop(int count) {
		System.arraycopy(samples, count, samples, 0, sampleCount - count);
		sampleCount -= count;
	}
}
