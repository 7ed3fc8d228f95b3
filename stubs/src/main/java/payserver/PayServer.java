/*
 * 支付服务器替身（本机测试用，代替真实的支付网关服务器）。
 * 在127.0.0.1上起一个HTTP服务（JDK自带com.sun.net.httpserver），与应用和测试运行在同一个JVM里：
 *   POST /wirelessbusi/commenurl  表单(GBK) funCode、rpid、secretKey、secretData，应答为纯XML；
 *   GET  /wirelessbusi/download/client.apk  新版本客户端安装包（带Content-Length）。
 * 服务器有自己的RSA 1024密钥对，应用通过系统属性 upay.payurl / upay.rsakey 取得地址和公钥。
 * 全部状态只在内存中（见PayStore），测试通过本类的普通方法准备数据、查看结果。
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;

/**
 * 类说明: 支付服务器替身，启动、停止、请求分发和给测试用的方法
 */
public final class PayServer {

	/** 请求路径 */
	public static final String PATH = "/wirelessbusi/commenurl";
	/** 安装包下载路径 */
	public static final String APK_PATH = "/wirelessbusi/download/client.apk";

	/** 一个交易码的处理 */
	interface Fun {
		PayReply run(PayStore s, Map<String, String> q) throws Exception;
	}

	private final PayStore store = new PayStore();
	private final PayCrypto crypto;
	private final Map<String, Fun> funs = new HashMap<String, Fun>();
	private HttpServer http;
	private ExecutorService executor;

	private PayServer() throws Exception {
		crypto = new PayCrypto();
		AccountFuns.register(funs);
		HomeFuns.register(funs);
		ReaderFuns.register(funs);
		PayFuns.register(funs);
	}

	/** 在空闲端口上启动 */
	public static PayServer start() {
		try {
			PayServer server = new PayServer();
			server.listen(0);
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("支付服务器替身启动失败", e);
		}
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "payserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
		store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** 停止服务 */
	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** 请求地址 http://127.0.0.1:端口/wirelessbusi/commenurl */
	public String url() {
		return store.baseUrl + PATH;
	}

	/** 公钥X.509 DER编码的十六进制 */
	public String publicKeyHex() {
		return crypto.publicKeyHex();
	}

	/** 让应用使用本服务器：设置系统属性 upay.payurl 和 upay.rsakey */
	public PayServer useAsAppServer() {
		System.setProperty("upay.payurl", url());
		System.setProperty("upay.rsakey", publicKeyHex());
		return this;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && PATH.equals(path)) {
				String xml = answer(readForm(ex));
				send(ex, 200, "text/xml; charset=GBK", xml.getBytes("GBK"));
			} else if ("GET".equals(ex.getRequestMethod()) && APK_PATH.equals(path) && apkBytes() != null) {
				send(ex, 200, "application/vnd.android.package-archive", apkBytes());
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("GBK"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error".getBytes("GBK"));
		}
	}

	private byte[] apkBytes() {
		synchronized (store) {
			return store.apkBytes;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 读GBK的x-www-form-urlencoded表单 */
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(buf.toByteArray(), "ISO-8859-1").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(pair.substring(0, i), "GBK"),
						URLDecoder.decode(pair.substring(i + 1), "GBK"));
			}
		}
		return form;
	}

	/** 解密、分发，返回应答XML；不抛异常 */
	private String answer(Map<String, String> form) {
		String funCode = PayStore.v(form, "funCode");
		Map<String, String> q;
		try {
			q = crypto.open(PayStore.v(form, "secretKey"), PayStore.v(form, "secretData"));
		} catch (Exception e) {
			System.out.println("[payserver] " + funCode + " 报文解密失败: " + e);
			return PayReply.fail("0096", "报文解密失败").xml();
		}
		Fun fun = funs.get(funCode);
		PayReply reply;
		synchronized (store) {
			store.lastRequests.put(funCode, q);
			try {
				reply = fun == null ? PayReply.fail("0012", "不支持的交易") : fun.run(store, q);
			} catch (Exception e) {
				e.printStackTrace();
				reply = PayReply.fail("0096", "系统错误");
			}
		}
		System.out.println("[payserver] " + funCode + " rpid=" + PayStore.v(form, "rpid") + " -> " + reply.retCode());
		return reply.xml();
	}

	/* ---------------- 给测试用的方法 ---------------- */

	/** 在store锁内取map中key那一项的某个值，没有该项时为absent */
	private <V, T> T lookup(Map<String, V> map, String key, T absent, Function<V, T> get) {
		synchronized (store) {
			V v = map.get(key);
			return v == null ? absent : get.apply(v);
		}
	}

	/** 该手机号最近一次下发的短信验证码，没有时为null */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			PayStore.SmsCode c = store.lastSms(phone, null);
			return c == null ? null : c.code;
		}
	}

	/** 某交易码最近一次请求的明文字段，没有时为null */
	public Map<String, String> lastRequest(String funCode) {
		synchronized (store) {
			Map<String, String> q = store.lastRequests.get(funCode);
			return q == null ? null : new LinkedHashMap<String, String>(q);
		}
	}

	/** 添加用户，返回其商户号merId */
	public String addUser(String mobile, String password) {
		synchronized (store) {
			return store.addUser(mobile, password).merId;
		}
	}

	/** 用户当前的登录密码，用户不存在时为null */
	public String userPassword(String mobile) {
		return lookup(store.users, mobile, null, u -> u.password);
	}

	/** 用户的商户号merId，用户不存在时为null */
	public String userMerId(String mobile) {
		return lookup(store.users, mobile, null, u -> u.merId);
	}

	/** 设置最新客户端版本（versionCode）、版本名、是否强制更新；安装包由setApk给出 */
	public void setNewestClient(int versionCode, String versionName, boolean forced) {
		synchronized (store) {
			store.newestClientVersion = versionCode;
			store.newestVersionName = versionName;
			store.forcedUpdate = forced;
		}
	}

	/** 设置下载地址上提供的安装包内容 */
	public void setApk(byte[] apk) {
		synchronized (store) {
			store.apkBytes = apk;
		}
	}

	/** 拒绝所有终端初始化（应答00040008） */
	public void refuseAllTerminals(boolean refuse) {
		synchronized (store) {
			store.refuseAllTerminals = refuse;
		}
	}

	/** 已登记的终端号 */
	public List<String> terminalIds() {
		synchronized (store) {
			return new ArrayList<String>(store.terminals.keySet());
		}
	}

	/** 添加商户；费用单位为分（-1为不支持该类卡）；signFields每项为"编码:名称" */
	public void addMerchant(String merId, String merName, long creditFee, long debitFee, String... signFields) {
		synchronized (store) {
			store.addMerchant(merId, merName, creditFee, debitFee, signFields);
		}
	}

	/** 直接让用户签约商户；identities每项为"编码:值"，签约不成立时抛IllegalArgumentException */
	public void bindMerchant(String mobile, String merId, String... identities) {
		synchronized (store) {
			String err = PayFuns.bind(store, mobile, store.merchants.get(merId), identities);
			if (err != null) {
				throw new IllegalArgumentException(err);
			}
		}
	}

	/** 用户已签约的商户号 */
	public List<String> boundMerchants(String mobile) {
		synchronized (store) {
			List<String> list = new ArrayList<String>();
			for (PayStore.Binding b : store.bindings) {
				if (b.mobile.equals(mobile)) {
					list.add(b.merId);
				}
			}
			return list;
		}
	}

	/** 直接把刷卡器绑定到手机号 */
	public void bindReader(String posId, String mobile) {
		synchronized (store) {
			store.reader(posId).boundMobile = mobile;
		}
	}

	/** 刷卡器绑定的手机号，没有时为null */
	public String readerMobile(String posId) {
		return lookup(store.readers, posId, null, r -> r.boundMobile);
	}

	/** 让刷卡器签到时先要下载主密钥（应答001100Z2，直到404026下发过主密钥） */
	public void requireMasterKey(String posId) {
		synchronized (store) {
			store.reader(posId).needTmk = true;
		}
	}

	/** 刷卡器最近签到下发的明文工作密钥{磁道, PIN, MAC}（各32位十六进制；手机软密钥时为下发给手机的），没有时为null */
	public String[] clearKeys(String posId) {
		return lookup(store.readers, posId, null, r -> r.workKey == null ? null : r.phoneKeys != null ? r.phoneKeys : r.keys);
	}

	/** 服务器一侧给该刷卡器换新的主密钥与工作密钥（如运营人员重置），刷卡器里的还是原来的 */
	public void resetKeys(String posId) {
		synchronized (store) {
			PayStore.Reader r = store.reader(posId);
			r.tmk = store.randomHex(16);
			r.keys = new String[] { store.randomHex(16), store.randomHex(16), store.randomHex(16) };
		}
	}

	/** 刷卡器已装的IC参数版本，没有时为null */
	public String readerIcVersion(String posId) {
		return lookup(store.readers, posId, null, r -> r.icVersion);
	}

	/** 交易（按参考号）收到的IC卡脚本回写结果（404025），没有时为null */
	public String icRewriteResult(String refNo) {
		synchronized (store) {
			PayStore.Trade t = store.tradeByRefNo(refNo);
			return t == null ? null : t.icRewriteResult;
		}
	}

	/** 添加一个待支付订单（扫码付款、外部应用付款用），tradeNo即订单查询用的号 */
	public void addOrder(String tradeNo, String merId, long amountFen) {
		synchronized (store) {
			PayFuns.newOrder(store, tradeNo, merId, amountFen);
		}
	}

	/** 把订单记为已支付（如在别处已付过），订单不存在时抛IllegalArgumentException */
	public void setOrderPaid(String tradeNo) {
		synchronized (store) {
			PayStore.Order o = store.orders.get(tradeNo);
			if (o == null) {
				throw new IllegalArgumentException("订单不存在: " + tradeNo);
			}
			o.paid = true;
		}
	}

	/**
	 * 记一笔已成功的支付交易（与404002记下的一样），用于交易查询；location为“经度,纬度”，
	 * 返回交易号upayTradeNo
	 */
	public String addTrade(String mobile, String posId, String merId, long amountFen, String cardNo, String location) {
		synchronized (store) {
			Map<String, String> q = new HashMap<String, String>();
			q.put("mobileId", mobile);
			q.put("posId", posId);
			q.put("posLocation", location);
			q.put("traceNo", store.digits(6));
			PayStore.Trade t = PayFuns.newTrade(store, "pay", q, cardNo);
			t.amount = amountFen;
			t.orderNo = store.digits(16);
			t.merId = merId;
			t.merName = store.merName(merId);
			return t.upayTradeNo;
		}
	}

	/** 添加消息；merId为null时所有商户都能看到，content为null时不带正文 */
	public void addMessage(String merId, String title, String content) {
		synchronized (store) {
			store.addMessage(merId, title, content);
		}
	}

	/** 设置登录后滚动显示的通知 */
	public void setScrollMessage(String text) {
		synchronized (store) {
			store.scrollMesg = text;
		}
	}

	/** 添加登录应答中的功能：appState 1正常 2暂停 3下线；packageName决定打开哪个功能 */
	public void addApp(String appId, String appName, int appState, String packageName) {
		synchronized (store) {
			store.apps.add(new String[] { appId, appName, String.valueOf(appState), packageName });
		}
	}

	/** 设置卡（卡号）的余额，单位分 */
	public void setCardBalance(String cardNo, long fen) {
		synchronized (store) {
			store.balances.put(cardNo, Long.valueOf(fen));
		}
	}

	/** 卡（卡号）的余额，第一次问到时开户为默认余额 */
	public long cardBalance(String cardNo) {
		synchronized (store) {
			return store.balance(cardNo);
		}
	}

	/** 新开账户的默认余额，单位分 */
	public void setDefaultBalance(long fen) {
		synchronized (store) {
			store.defaultBalance = fen;
		}
	}

	/** 全部交易记录（按发生顺序），每条为字段名到值 */
	public List<Map<String, String>> trades() {
		synchronized (store) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (PayStore.Trade t : store.trades) {
				list.add(HomeFuns.tradeFields(t));
			}
			return list;
		}
	}

	/** 交易的电子签名（上传的图片字节），没有时为null */
	public byte[] signature(String upayTradeNo) {
		synchronized (store) {
			PayStore.Trade t = store.tradeByUpayNo(upayTradeNo);
			return t == null ? null : t.signature;
		}
	}
}
