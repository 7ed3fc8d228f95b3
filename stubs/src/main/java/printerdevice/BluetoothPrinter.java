/*
 * 替身：蓝牙热敏打印机（代替串口 SPP 连接另一端的真实打印机设备）。
 * 它从连接上读出手机发来的全部字节，这些字节就是打印的小票；再按 ESC/POS 指令把它们解释成打印出来的文字行。
 * 用法（Robolectric）：取应用连接用的套接字 shadowOf(socket)，把 getOutputStreamSink() 交给本类并 start()，
 * 之后应用写入套接字的数据都由本类接收。
 */
package printerdevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明: 打印机设备替身，接收并解释打印数据
 */
public class BluetoothPrinter {
	/** 打印机的汉字编码 */
	public static final String CHARSET = "GB18030";

	private final InputStream fromHost;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	/**
	 * @param fromHost 手机写给打印机的数据流
	 */
	public BluetoothPrinter(InputStream fromHost) {
		this.fromHost = fromHost;
	}

	/**
	 * 开机：在后台线程不停读取收到的数据
	 */
	public BluetoothPrinter start() {
		Thread reader = new Thread("BluetoothPrinter") {
			@Override
			public void run() {
				byte[] buf = new byte[256];
				while (true) {
					int n;
					try {
						n = fromHost.read(buf);
					} catch (IOException e) {
						break;
					}
					if (n < 0) {
						break;
					}
					synchronized (BluetoothPrinter.this) {
						received.write(buf, 0, n);
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return this;
	}

	/**
	 * 收到的全部原始字节
	 */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	/**
	 * 按 ESC/POS 解释收到的数据，返回打印出来的各行文字（LF 或“打印并走纸”时出一行）
	 */
	public List<String> printedLines() {
		byte[] data = received();
		List<String> lines = new ArrayList<String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		boolean lineStarted = false;
		int i = 0;
		while (i < data.length) {
			int b = data[i] & 0xFF;
			if (b == 0x00) {
				// 唤醒用的空字节
				i++;
			} else if (b == 0x0A) {
				lines.add(decode(line));
				line.reset();
				lineStarted = false;
				i++;
			} else if (b == 0x0D) {
				i++;
			} else if (b == 0x1B) {
				// Unlike ESC/POS, every ESC command other than ESC @, ESC J and ESC d is taken
				// here as three bytes, and so is every GS or FS command below, although ESC 2 has
				// no parameter and GS v 0 carries raster image data of variable length.
				int cmd = i + 1 < data.length ? data[i + 1] & 0xFF : -1;
				if (cmd == 0x40) {
					// ESC @ 初始化：清掉未打印的内容
					line.reset();
					lineStarted = false;
					i += 2;
				} else if (cmd == 0x4A || cmd == 0x64) {
					// ESC J n / ESC d n 打印缓冲区内容并走纸
					if (lineStarted) {
						lines.add(decode(line));
						line.reset();
						lineStarted = false;
					}
					if (cmd == 0x64 && i + 2 < data.length) {
						for (int k = 0; k < (data[i + 2] & 0xFF); k++) {
							lines.add("");
						}
					}
					i += 3;
				} else {
					// 其余 ESC 指令（如 ESC 3 n 行间距）带一个参数，不影响文字
					i += 3;
				}
			} else if (b == 0x1D || b == 0x1C) {
				// GS ! n / FS ! n 等字体设置，带一个参数
				i += 3;
			} else {
				line.write(b);
				lineStarted = true;
				i++;
			}
		}
		// 没有换行结尾的内容还在打印机缓冲区里，不算打出
		return lines;
	}

	private static String decode(ByteArrayOutputStream line) {
		try {
			return line.toString(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return line.toString();
		}
	}
}
