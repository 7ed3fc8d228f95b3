/*
 * Audio-jack transport that shares one Codec for both directions. write opens playback and
 * recording on first use, then modulates the bytes and plays them, while read drains whatever the
 * codec has decoded; subclasses only pick the modulation mode. The recorder is built around the
 * same codec. started is checked under the instance lock, so Start and Stop never open or close
 * twice.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioFormat;

import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.PosAudio.POSAudio;
import zenmeza.qpos.Record.L;

/**
 * 音频刷卡器的公共部分：经耳机口放音发送、录音接收，数据由Codec调制解调。
 */
public abstract class QPOSAudio extends POSAudio {

	/**
	 * 采样率
	 */
	private static final int SAMPLE_RATE = 44100;

	/**
	 * 调制解调器
	 */
	protected final Codec codec;
	/**
	 * 放音
	 */
	protected final AudioPlayer player;
	/**
	 * 录音
	 */
	private final AudioRecorder recorder;
	/**
	 * 放音和录音是否已开启
	 */
	private volatile boolean started = false;

	protected QPOSAudio() {
		codec = new Codec();
		player = new AudioPlayer();
		recorder = new AudioRecorder(codec);
	}

	/**
	 * 开启放音和录音。刷卡器未插入时返回7683，成功返回0x2003。
	 */
	@Override
	protected int Start() {
		// isPlugin is inherited; when it is false nothing is opened.
		if (!isPlugin) {
			L.e("音频刷卡器未插入");
			return 7683;
		}
		synchronized (this) {
			if (!started) {
				codec.reset();
				player.start(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1.0f);
				recorder.startRecorder(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				started = true;
			}
		}
		return 0x2003;
	}

	/**
	 * 停止放音和录音
	 */
	@Override
	public void Stop() {
		synchronized (this) {
			if (started) {
				recorder.stopRecorder();
				player.stop();
				started = false;
			}
		}
	}

	@Override
	public void Close() {
		Stop();
	}

	/**
	 * 调制后放音发送
	 * @return 0
	 */
	@Override
	protected int write(byte[] write, int verifyMode, int timeout, boolean isStop) {
		// Start opens the devices only on the first write after construction or a Stop.
		Start();
		player.play(codec.encode(write));
		return 0;
	}

	/**
	 * 已解调出的数据，没有时为空数组
	 */
	@Override
	protected byte[] read() {
		return codec.dataOut();
	}
}
