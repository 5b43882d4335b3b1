/*
 * Loads a singleton INI-style configuration: log level and file, up to MAX_HSM_COUNT HSM sections,
 * timeouts and pool size, each read by reopening the file and scanning for a [section] and key.
 * loadConfig must run first, since it sets configPath and takes the shared GlobalData logger that
 * every later lookup and log call uses. It then starts a daemon watcher that polls the file's
 * modification time. On a change, it reapplies the log level and reconciles the HSM list with the
 * pool, adding new ip/port pairs to free slots before marking removed ones as deleted in open
 * sessions. server and serverIndex are parallel lists kept in step by position.
 */
package com.selnelix.device.bean.config;

import com.selnelix.device.SDFFactory;
import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.socket.HSMPool;
import com.selnelix.device.socket.HSMSession;
import com.selnelix.device.socket.ThriftSocket;
import com.selnelix.device.socket.bean.HSMInfo;
import com.selnelix.device.util.StringEx;
import com.selnelix.util.JarUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <pre>
 * 读取配置文件
 *
 * 使用方法：
 * 	Profile proFile = Profile.getInstance();
 * 	proFile.loadConfig("c:\\swsds.ini");
 * </pre>
 *  
 */
public class Profile {
	/** 最大HSM的个数 */
	public static int MAX_HSM_COUNT = 20;
	/** 默认HSM连接端口 */
	public static int DEFAULT_CONN_PORT = 8008;
	/** 默认连接密码 */
	public static String DEFAULT_CONN_PASSWORD = "11111111";
	/** LOG最大文件大小 (100Mb) */
	public static final int LOGSIZE = 100000000;
	/** LOG最大的个数 (10个) */
	public static final int LOGCOUNT = 10;

	static final String DEFAULT_INI_FILE = "swsds.ini";
	/**
	 * Relative log file names are placed under this directory beside the config file; see
	 * initLogger.
	 */
	static final String DEFAULT_LOG_DIR = "/SwxaLog/";
	static final String DEFAULT_LOG_FILE = "swsds.log";
	/**
	 * Parsed by toLevel, where "1" maps to SEVERE.
	 */
	static final String DEFAULT_LOG_LEVEL = "1";

	/**
	 * Defaults used when the matching [Timeout] or [ConnectionPool] key is absent; the values are
	 * not converted to any unit here.
	 */
	static final int DEFAULT_CONNECT_TIMEOUT = 30;
	static final int DEFAULT_SERVICE_TIMEOUT = 30;
	static final int DEFAULT_CONNECT_POOLSIZE = 10;

	static final String HSMM = "HSMM";
	static final String DEFAULT_DEV_NAME = "HSMM";

	private String configPath = null;
	/**
	 * Last numeric log level read; toLevel maps 0 to 8 and treats anything else as SEVERE.
	 */
	private int iLogLevel = 1;

	private Logger logger = null;
	private int connect = 0;
	private int service = 0;
	private int poolsize = 0;
	private int deviceType = 0;
	private String protocol;
	/**
	 * HSM entries in the order found, parallel with serverIndex: the entry at position k sits in
	 * zero-based slot serverIndex.get(k), e.g. sections HSM1 and HSM3 give slots [0, 2].
	 */
	private ArrayList<HSMInfo> server = new ArrayList<HSMInfo>();
	private ArrayList<Integer> serverIndex = new ArrayList<Integer>();

	/** 获得连接HSM最大的超时时间 */
	public int getConnectTimeout() {
		return connect;
	}

	/** 获得HSM服务超时的最大时间 */
	public int getServiceTimeout() {
		return service;
	}

	/** 获得连接池的大小 */
	public int getConnectPoolSize() {
		return poolsize;
	}

	/** 获得设备类型 */
	public int getDeviceType() {
		return deviceType;
	}

	/** 获得HSM列表 */
	public List<HSMInfo> getServer() {
		// Returns the field itself, so additions and removals made later by the watcher are
		// visible to holders of this list.
		return server;
	}

	public List<Integer> getServerIndex() {
		return serverIndex;
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * Probes user.home/etc, then the working directory, then the directory JarUtil reports for its
	 * jar, and returns the first existing swsds.ini path, or null when none exists.
	 */
	public static String findConfigFilePath() {
		String path = System.getProperty("user.home") + "/etc/" + DEFAULT_INI_FILE;
		if (new File(path).exists())
			return path;
		path = "." + "/" + DEFAULT_INI_FILE;
		if (new File(path).exists())
			return path;
		JarUtil jar = new JarUtil(JarUtil.class);
		path = jar.getJarPath() + "/" + DEFAULT_INI_FILE;
		if (new File(path).exists())
			return path;
		return null;
	}

	private static Profile profile = null;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls share one object,
	 * which addNewHsm also hands to the pool.
	 */
	public static synchronized Profile getInstance() {
		if (profile == null) {
			profile = new Profile();
		}
		return profile;
	}

	private Profile() {
	}

	/** 根据配置文件初始化 */
	public void loadConfig(String filePath) throws ParseConfigException {
		// Stored first because getHsmInfo and the watcher read configPath rather than a parameter.
		this.configPath = filePath;
		logger = GlobalData.logger;
		// Logging is configured before anything else so the INFO lines that follow reach the new
		// handlers.
		initLogger(filePath);
		String value = this.getValue(filePath, "Device", "device");
		if (value == null || value.trim().length() == 0) {
			value = HSMM;
		}
		// The device value is only logged; the type is set to SDFFactory.HSMM whatever the value.
		this.deviceType = SDFFactory.HSMM;

		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "[Device] : device = " + value);
		}

		HSMInfo hsmInfo = null;
		// Sections HSM1 to HSM20 are probed and those without an ip are skipped, so gaps are
		// allowed and serverIndex keeps the zero-based section number.
		for (int i = 1; i <= MAX_HSM_COUNT; i++) {
			hsmInfo = getHsmInfo(i);
			if (hsmInfo != null) {
				server.add(hsmInfo);
				serverIndex.add(i - 1);
			}
		}

		// For each numeric setting, a missing key takes the default, while a present but
		// non-integer value, including an empty one, aborts loading with ParseConfigException.
		value = this.getValue(filePath, "Timeout", "connect");

		if (value == null) {
			connect = DEFAULT_CONNECT_TIMEOUT;
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[Timeout] : connect = " + connect + "[default]");
			}
		} else {
			try {
				connect = Integer.parseInt(value);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "[Timeout] : connect isn't number");
				}
				throw new ParseConfigException("[Timeout] : connect isn't number");
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[Timeout] : connect = " + connect);
			}
		}
		value = this.getValue(filePath, "Timeout", "service");
		if (value == null) {
			service = DEFAULT_SERVICE_TIMEOUT;
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[Timeout] : service = " + service + "[default]");
			}
		} else {
			try {
				service = Integer.parseInt(value);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "[Timeout] : service isn't number");
				}
				throw new ParseConfigException("[Timeout] : service isn't number");
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[Timeout] : service = " + service);
			}
		}

		value = this.getValue(filePath, "ConnectionPool", "poolsize");
		if (value == null) {
			poolsize = DEFAULT_CONNECT_POOLSIZE;
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[ConnectionPool] : poolsize = " + poolsize + "[default]");
			}
		} else {
			try {
				poolsize = Integer.parseInt(value);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "[ConnectionPool] : poolsize isn't number");
				}
				throw new ParseConfigException("[ConnectionPool] : poolsize isn't number");
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[ConnectionPool] : poolsize = " + poolsize);
			}
		}
		this.protocol = "thrift";
		try {
			// The watcher captures the current modification time in its constructor, so only later
			// edits trigger doOnChanges; a failure to start it is printed and does not fail
			// loading.
			MyFileWatchDog rt = new MyFileWatchDog(filePath);

			Thread t1 = new Thread(rt);
			t1.setDaemon(true);
			t1.setName("MyFileWatchDog");
			t1.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获得第n个HSM服务器的连接信息 */
	private HSMInfo getHsmInfo(int n) throws ParseConfigException {
		// A section counts only if it has an ip. passwd falls back to the default and port to
		// 8008, while a non-numeric port throws, e.g. [HSM2] with only an ip yields HSM2 at that
		// ip on port 8008.
		HSMInfo hsmInfo = null;
		String item = "HSM" + n;
		String ip = this.getValue(configPath, item, "ip");
		if (ip == null) {
			if (logger.isLoggable(Level.CONFIG)) {
				logger.log(Level.CONFIG, "[" + item + "] : ip not found");
			}
			return null;
		} else {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[" + item + "] : ip = " + ip);
			}
		}
		String passwd = this.getValue(configPath, item, "passwd");
		if (passwd == null) {
			passwd = DEFAULT_CONN_PASSWORD;
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[" + item + "] : passwd = ******[default]");
			}
		} else {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[" + item + "] : passwd = ******");
			}
		}

		String value = this.getValue(configPath, item, "port");
		int port = DEFAULT_CONN_PORT;
		if (value == null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[" + item + "] : port = " + port + "[default]");
			}
		} else {
			try {
				port = Integer.parseInt(value);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "[" + item + "] : port isn't number");
				}
				throw new ParseConfigException("[" + item + "] : port isn't number");
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("[" + item + "] : port = " + port);
			}
		}
		hsmInfo = new HSMInfo(item, ip, port, passwd);
		return hsmInfo;
	}

	private void initLogger(String filePath) {
		// Existing handlers are removed and parent handlers disabled so that output on the shared
		// logger is not duplicated.
		Handler[] handlers = logger.getHandlers();
		for (Handler handler : handlers)
			logger.removeHandler(handler);
		logger.setUseParentHandlers(false);

		String logLevel = getValue(filePath, "ErrorLog", "level");
		if (logLevel == null)
			logLevel = DEFAULT_LOG_LEVEL;
		int iLogLevel = 0;
		// A non-numeric level is printed and treated as 1, i.e. SEVERE.
		try {
			iLogLevel = Integer.parseInt(logLevel);
		} catch (Exception e) {
			e.printStackTrace();
			iLogLevel = 1;
		}
		this.iLogLevel = iLogLevel;
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(toLevel(iLogLevel));
		consoleHandler.setFormatter(new LogFormatter());
		logger.addHandler(consoleHandler);
		String logPath = getValue(filePath, "ErrorLog", "logfile");
		if (logPath == null)
			logPath = DEFAULT_LOG_FILE;
		// A relative name is resolved against the config file's directory, e.g. /opt/app/swsds.ini
		// with logfile swsds.log gives /opt/app/SwxaLog/swsds.log.
		if (!isFullPath(logPath)) {
			logPath = getParentPath(filePath) + DEFAULT_LOG_DIR + logPath;
		}

		File logFile = new File(logPath);
		File logParentFile = logFile.getParentFile();
		// Creates the log directory when it is missing.
		if (logParentFile.isFile() || !logParentFile.exists()) {
			logParentFile.mkdirs();
		}
		FileHandler fileHandler = null;
		try {
			// Rotates across up to LOGCOUNT files of about LOGSIZE bytes each and appends to
			// existing logs.
			fileHandler = new FileHandler(logPath, LOGSIZE, LOGCOUNT, true);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(DEFAULT_INI_FILE + " path is " + filePath);
			// When the handler cannot be created, only the console handler remains and the
			// logger's own level stays as it was, since the setLevel below is skipped.
			return;
		}
		fileHandler.setLevel(toLevel(iLogLevel));
		fileHandler.setFormatter(new LogFormatter());
		logger.addHandler(fileHandler);
		logger.setLevel(toLevel(iLogLevel));

		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "Profile path = " + filePath);
			logger.log(Level.INFO, "[ErrorLog] : log = " + logPath);
			logger.log(Level.INFO, "[ErrorLog] : level = " + toLevel(iLogLevel));

		}

	}

	private String getValue(String filePath, String item, String key) {
		String str = null;
		item = "[" + item + "]";
		// Each lookup reopens and scans the whole file; a missing file or a read error yields
		// null, the same as an absent key.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)))) {
			StringEx strex = null;
			String line = null;
			boolean findItem = false;
			while ((line = br.readLine()) != null) {
				// Blank lines and lines whose first character is # are ignored, so a comment
				// marker must be in the first column.
				if (line.trim().equals("")) {
					continue;
				}
				strex = new StringEx(line);
				if (line.charAt(0) == '#') {
					continue;
				}
				// A line matching the section header opens the section. Within it, the first line
				// matching the key returns the trimmed text after its first '=', e.g. " port =
				// 8010 " gives "8010". A later line containing '[' ends the search with null.
				if (strex.contains(item.toLowerCase())) {
					findItem = true;
					continue;
				} else if (findItem && strex.contains(key.toLowerCase())) {
					// With no '=', indexOf gives -1, so the whole line becomes the value.
					str = line.substring(line.indexOf("=") + 1);
					str = str.trim();
					break;
				} else if (findItem && strex.contains("[")) {
					break;
				}

			}
		} catch (FileNotFoundException fnfe) {
			return null;
		} catch (IOException ioe) {
			return null;
		}

		return str;
	}

	private String getParentPath(String filePath) {
		// Made absolute so that a bare name like swsds.ini resolves to the working directory
		// instead of a null parent.
		File f = new File(filePath).getAbsoluteFile();
		return f.getParent();
	}

	private boolean isFullPath(String filePath) {
		StringEx path = new StringEx(filePath);
		// Absolute means starting with / or a drive prefix such as C:\, where :\ begins at the
		// second character.
		if (path.startsWith("/")) {
			return true;
		} else if (path.contains(":\\") && path.substring(1).startsWith(":\\")) {
			return true;
		}
		return false;
	}

	private Level toLevel(int n) {
		Level level = null;
		// Maps 0 to OFF and 1 to 8 from SEVERE up through ALL in rising verbosity, e.g. 3 gives
		// INFO; any other value gives SEVERE.
		switch (n) {
		case 0:
			level = Level.OFF;
			break;
		case 1:
			level = Level.SEVERE;
			break;
		case 2:
			level = Level.WARNING;
			break;
		case 3:
			level = Level.INFO;
			break;
		case 4:
			level = Level.CONFIG;
			break;
		case 5:
			level = Level.FINE;
			break;
		case 6:
			level = Level.FINER;
			break;
		case 7:
			level = Level.FINEST;
			break;
		case 8:
			level = Level.ALL;
			break;
		default:
			level = Level.SEVERE;
			break;
		}

		return level;
	}

	private void doOnChanges() {
		// Rereads the level with the same fallbacks as initLogger and applies it to every handler
		// currently attached.
		String logLevel = getValue(configPath, "ErrorLog", "level");
		if (logLevel == null)
			logLevel = DEFAULT_LOG_LEVEL;
		int iLogLevel = 0;
		try {
			iLogLevel = Integer.parseInt(logLevel);
		} catch (Exception e) {
			e.printStackTrace();
			iLogLevel = 1;
		}
		this.iLogLevel = iLogLevel;
		Handler[] handlers = logger.getHandlers();
		for (Handler handler : handlers) {
			handler.setLevel(toLevel(this.iLogLevel));
		}
		ArrayList<HSMInfo> newServerList = new ArrayList<HSMInfo>(MAX_HSM_COUNT);
		// Unlike in loadConfig, a bad port here only drops that section instead of aborting the
		// reload.
		for (int i = 1; i <= MAX_HSM_COUNT; i++) {
			HSMInfo hsmInfo = null;
			try {
				hsmInfo = getHsmInfo(i);
			} catch (ParseConfigException e) {
				e.printStackTrace();
				continue;
			}
			if (hsmInfo != null) {
				newServerList.add(hsmInfo);
			}
		}

		int oldCount = server.size();
		int newCount = newServerList.size();
		// 无论数目增减，都先加入新的CCSP，再删除不再列出的
		addNewHsm(newServerList, oldCount, newCount);
		// Deletion is computed against the list after additions, which still holds every new
		// entry, so only pairs absent from the file are dropped.
		deleteHsm(newServerList);

	}

	private void deleteHsm(ArrayList<HSMInfo> newServerList) {

		// Entries are matched by ip and port only, so a changed password alone neither adds nor
		// removes an HSM.
		ArrayList<HSMInfo> delList = getDelHsm(server, newServerList);

		HSMPool pool = HSMPool.getPool();
		List<HSMSession> allSessions = pool.getAllSessions();
		for (HSMInfo hsmInfo : delList) {
			String delIP = hsmInfo.getIp();
			int port = hsmInfo.getPort();

			for (HSMSession session : allSessions) {
				int size = session.getSize();
				// Calls getEverySocket once per socket count of the session; each returned socket
				// that connects to the removed ip and port has its session index flagged through
				// changeDelState.
				for (int y = 0; y < size; y++) {
					ThriftSocket hsmSocket = (ThriftSocket) session.getEverySocket();
					if (hsmSocket != null && hsmSocket.getIp().equals(delIP) && hsmSocket.getPort() == port) {
						int index = hsmSocket.getIndexOfSession();
						session.changeDelState(index);
					}
				}
			}
			// remove(int) drops by position here, keeping serverIndex aligned with server before
			// the entry itself is removed.
			serverIndex.remove(server.indexOf(hsmInfo));
			server.remove(hsmInfo);
		}

	}

	private void addNewHsm(ArrayList<HSMInfo> newServerList, int oldCount, int newCount) {
		// oldCount starts as the list size before additions and grows with each added HSM, so each
		// pool.addHsm call gets the next position.
		for (int i = 0; i < newCount; i++) {
			HSMInfo newHsm = newServerList.get(i);
			if (alreadyExist(newHsm)) {
				logger.fine(newHsm.getIp() + ":" + newHsm.getPort() + " alreay in list");
			} else {
				server.add(newHsm);
				// 取列表中CCSP都未占用的位置
				int slot = 0;
				// Picks the smallest free slot, e.g. with serverIndex [0, 2] the new HSM takes
				// slot 1.
				while (serverIndex.contains(slot)) {
					slot++;
				}
				serverIndex.add(slot);
				HSMPool pool = HSMPool.getPool();
				// The lists are already updated when this return happens, and any remaining new
				// entries are skipped.
				if (pool == null) {
					logger.severe("HSM pool is not initialized");
					return;
				}
				logger.fine(newHsm.getIp() + ":" + newHsm.getPort() + " add to list");
				pool.addHsm(profile, slot, oldCount);
				oldCount++;
			}
		}
	}

	private ArrayList<HSMInfo> getDelHsm(ArrayList<HSMInfo> oldList, ArrayList<HSMInfo> newList) {
		ArrayList<HSMInfo> delList = new ArrayList<HSMInfo>();
		for (HSMInfo oldHsm : oldList) {
			// flag becomes 1 when any new entry has the same ip and port; unmatched old entries
			// are returned for deletion.
			int flag = 0;
			for (HSMInfo newHsm : newList) {
				if (oldHsm.getIp().equals(newHsm.getIp()) && oldHsm.getPort() == newHsm.getPort()) {
					flag = 1;
				}
			}
			if (flag == 0) {
				delList.add(oldHsm);
			}
		}
		return delList;
	}

	private boolean alreadyExist(HSMInfo info) {
		for (HSMInfo hsm : server) {
			if (hsm.getIp().equals(info.getIp()) && hsm.getPort() == info.getPort()) {
				return true;
			}
		}
		return false;
	}

	private class MyFileWatchDog extends Thread {

		/**
		 * Poll interval in milliseconds, i.e. 30 seconds.
		 */
		public static final long DEFAULT_DELAY = 30000;
		protected String filename;
		protected long delay = DEFAULT_DELAY;
		File file;
		/**
		 * Modification time last acted on; only a strictly newer value triggers a reload.
		 */
		long lastModif = 0;
		/**
		 * Limits the missing-file message to one per absence; it is reset after the next reload.
		 */
		boolean warnedAlready = false;
		/**
		 * Set only when existence cannot be checked, which ends the polling loop for good.
		 */
		boolean interrupted = false;

		protected MyFileWatchDog(String filename) {
			this.filename = filename;
			file = new File(filename);
			lastModif = file.lastModified();
			setDaemon(true);
			// Runs one check at construction; since lastModif was just read, it reloads only if
			// the file changes in between.
			checkAndConfigure();
		}

		protected void doOnChange() {
			doOnChanges();
		}

		public void setDelay(long delay) {
			this.delay = delay;
		}

		protected void checkAndConfigure() {
			boolean fileExists;
			try {
				fileExists = file.exists();
			} catch (SecurityException e) {

				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, "Was not allowed to read check file existance, file:[" + filename + "].");

				interrupted = true;
				return;
			}

			if (fileExists) {
				long l = file.lastModified();
				if (l > lastModif) {
					System.out.println("l=" + l + " lastModified=" + lastModif);
					lastModif = l;
					doOnChange();
					warnedAlready = false;
				}
			} else {

				if (!warnedAlready) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "[" + filename + "] does not exist.");
					}

					warnedAlready = true;
				}
			}
		}

		public void run() {
			while (!interrupted) {
				try {
					// An interrupt is swallowed, so it only causes an early check and does not
					// stop the thread.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
				checkAndConfigure();
			}
		}
	}
}
