/*
 * Formats each record as one line: millisecond timestamp, level, thread ID and message. The full
 * stack trace follows when the record carries a throwable.
 */
package com.selnelix.device.bean.config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志格式：时间 [级别] 线程 消息
 */
public class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat on every call, because that class is not thread-safe.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		sb.append(" [").append(record.getLevel()).append("] ");
		sb.append("[").append(record.getThreadID()).append("] ");
		sb.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
