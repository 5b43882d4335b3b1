/*
 * Streaming SM3 hash. update collects input into 64-byte blocks and compresses each full block
 * into the eight-word state v. doFinal pads, writes the 32-byte digest and resets, so one instance
 * can hash message after message. initWithId hashes the Z value and then feeds that Z back in as
 * the start of a new message; the caller adds the message with update and finishes with doFinal.
 */
package algo.sm3;

import algo.sm2.SM2;

import com.selnelix.util.Bytes;

import java.math.BigInteger;

/**
 * SM3杂凑算法(GB/T 32905)
 */
public class SM3 {
	/* 初始值IV */
	private static final int[] IV = { 0x7380166F, 0x4914B2B9, 0x172442D7, 0xDA8A0600, 0xA96F30BC, 0x163138AA,
			0xE38DEE4D, 0xB0FB0E4E };

	private final int[] v = new int[8];
	private final byte[] buf = new byte[64];
	/**
	 * Number of bytes of the current partial block held in buf; stays below 64 between calls.
	 */
	private int bufLen;
	/**
	 * Count of message bytes since reset; doFinal turns it into the bit length.
	 */
	private long total;

	public SM3() {
		reset();
	}

	/** 恢复初始状态 */
	public void reset() {
		System.arraycopy(IV, 0, v, 0, 8);
		bufLen = 0;
		total = 0;
	}

	/**
	 * 以SM2签名预处理的Z值开始杂凑：Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
	 * @param x 公钥x坐标(32字节，或数值靠右的64字节ECCref字段)
	 * @param y 公钥y坐标
	 * @param id 用户标识
	 */
	public void initWithId(byte[] x, byte[] y, byte[] id) {
		reset();
		int entl = id.length * 8;
		// ENTL is the ID length in bits as two big-endian bytes: a 16-byte ID gives 128, sent as
		// {0x00, 0x80}.
		update(new byte[] { (byte) (entl >> 8), (byte) entl }, 0, 2);
		update(id, 0, id.length);
		for (BigInteger p : new BigInteger[] { SM2.a, SM2.b, SM2.Gx, SM2.Gy }) {
			// toByteArray can add a sign byte (33 bytes) or come out shorter, so rightAlign forces
			// exactly 32.
			update(Bytes.rightAlign(p.toByteArray(), 32), 0, 32);
		}
		update(Bytes.rightAlign(x, 32), 0, 32);
		update(Bytes.rightAlign(y, 32), 0, 32);
		byte[] z = new byte[32];
		// doFinal resets the state, so the update that follows starts a fresh hash whose first 32
		// bytes are Z.
		doFinal(z, 0);
		update(z, 0, 32);
	}

	public void update(byte[] in, int off, int len) {
		total += len;
		while (len > 0) {
			int n = Math.min(len, 64 - bufLen);
			System.arraycopy(in, off, buf, bufLen, n);
			bufLen += n;
			off += n;
			len -= n;
			if (bufLen == 64) {
				compress(buf, 0);
				bufLen = 0;
			}
		}
	}

	/**
	 * 输出32字节杂凑值，并恢复初始状态
	 */
	public int doFinal(byte[] out, int outOff) {
		// Taken before padding, because update(pad) below also adds to total.
		long bits = total * 8;
		// The 0x80 byte plus the 8-byte length need 9 bytes, so 56 or more buffered bytes spill
		// into one more block: bufLen 3 gives a 61-byte pad, bufLen 60 gives 68.
		byte[] pad = new byte[(bufLen < 56 ? 64 : 128) - bufLen];
		pad[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			pad[pad.length - 1 - i] = (byte) (bits >>> (8 * i));
		}
		update(pad, 0, pad.length);
		for (int i = 0; i < 8; i++) {
			System.arraycopy(Bytes.int2bytes(v[i]), 0, out, outOff + 4 * i, 4);
		}
		reset();
		return 32;
	}

	private void compress(byte[] b, int off) {
		int[] w = new int[68];
		for (int j = 0; j < 16; j++) {
			w[j] = Bytes.bytes2int(b, off + 4 * j);
		}
		for (int j = 16; j < 68; j++) {
			w[j] = p1(w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15)) ^ Integer.rotateLeft(w[j - 13], 7)
					^ w[j - 6];
		}
		int a = v[0], bb = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
		for (int j = 0; j < 64; j++) {
			int t = j < 16 ? 0x79CC4519 : 0x7A879D8A;
			int ss1 = Integer.rotateLeft(Integer.rotateLeft(a, 12) + e + Integer.rotateLeft(t, j % 32), 7);
			int ss2 = ss1 ^ Integer.rotateLeft(a, 12);
			// w[j] ^ w[j + 4] is the second expanded word for round j, which is why w holds 68
			// words for 64 rounds.
			int tt1 = (j < 16 ? a ^ bb ^ c : (a & bb) | (a & c) | (bb & c)) + d + ss2 + (w[j] ^ w[j + 4]);
			int tt2 = (j < 16 ? e ^ f ^ g : (e & f) | (~e & g)) + h + ss1 + w[j];
			d = c;
			c = Integer.rotateLeft(bb, 9);
			bb = a;
			a = tt1;
			h = g;
			g = Integer.rotateLeft(f, 19);
			f = e;
			e = tt2 ^ Integer.rotateLeft(tt2, 9) ^ Integer.rotateLeft(tt2, 17);
		}
		// The round output is XORed into the chaining value, not added.
		v[0] ^= a;
		v[1] ^= bb;
		v[2] ^= c;
		v[3] ^= d;
		v[4] ^= e;
		v[5] ^= f;
		v[6] ^= g;
		v[7] ^= h;
	}

	private static int p1(int x) {
		return x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23);
	}
}
