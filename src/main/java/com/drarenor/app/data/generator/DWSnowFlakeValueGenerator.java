package com.drarenor.app.data.generator;

/**
 * Snowflake ids: 41 bits of milliseconds since 2020-01-01, 10 bits of worker (from the process id),
 * 12 bits of sequence. Unique and increasing within the process.
 */
public class DWSnowFlakeValueGenerator implements IDWFieldValueGenerator {

	private static final long EPOCH = 1577836800000L;
	private static final long WORKER_ID = ProcessHandle.current().pid() & 0x3FF;

	private static long lastTimestamp = -1L;
	private static long sequence = 0L;

	@Override
	public Object generate() {
		return nextId();
	}

	private static synchronized long nextId() {
		long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
		if (timestamp == lastTimestamp) {
			sequence = (sequence + 1) & 0xFFF;
			if (sequence == 0) {
				timestamp++;
			}
		} else {
			sequence = 0L;
		}
		lastTimestamp = timestamp;
		return ((timestamp - EPOCH) << 22) | (WORKER_ID << 12) | sequence;
	}

}
