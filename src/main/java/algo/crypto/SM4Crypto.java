/*
 * Encrypts and decrypts whole 16-byte blocks with SM4 under a 16-byte key, in ECB or CBC mode, by
 * calling the shared engine's processBlock once for each block. Both methods check the mode, the
 * key and the data length first, and check the IV only in CBC mode, so ECB callers may pass null.
 * CBC chaining works on a private copy of the IV, and the XOR helper combines each block with it
 * in place. Input is never padded: its length must already be a multiple of 16, and an empty array
 * passes the checks and gives an empty result.
 */
package algo.crypto;

import algo.sm4.SM4;

import com.selnelix.util.Bytes;

import java.util.Arrays;

/**
 * 国密(SMS4)SM4计算实现
 */
public class SM4Crypto {
	/* SM4算法算法引擎 */
	private static final SM4 engine=new SM4();
	
	/* 工作模式 */
	/** ECB工作模式 */
	public static final int ECB=1;
	/** CBC工作模式 */
	public static final int CBC=2;
	
	/**
	 * 加密<br>
	 * @param mode——工作模式<br>
	 * @param key——加密密钥(16字节)<br>
	 * @param iv——初始化向量(16字节,<br>
	 * 当加密模式指定为ECB模式时，此参数无效。<br>
	 * )<br>
	 * @param plain——被加密数据(长度%16==0)<br>
	 * @return 加密后数据<br>
	 * @throws ParameterException 非法参数异常
	 */
	public byte[] encrypt(final int mode,final byte[] key,final byte[] iv,final byte[] plain) throws ParameterException{
		// Only 1 (ECB) and 2 (CBC) are accepted; any other mode value fails here before any other
		// argument is checked.
		if(mode!=ECB&&mode!=CBC){
			throw new ParameterException(""+mode);
		}else if(key==null){
			throw new ParameterException("");
		}else if(key.length!=16){
			throw new ParameterException(""+key.length);
		}else if(plain==null){
			throw new ParameterException("");
		}else if(plain.length % 16 != 0){
			throw new ParameterException(""+plain.length);
		}else {
			/* 对CBC模式的私有处理 */
			if(mode!=ECB){
				// The mode is already known to be ECB or CBC, so this branch runs only for CBC.
				if(iv==null){
					throw new ParameterException("");
				}else if(iv.length!=16){
					throw new ParameterException(""+iv.length);
				}
			}
			/* 初始化向量(ECB模式哑处理) */
			byte[] nextIV=null;
			if(mode!=ECB){
				// Cloning keeps the caller's iv unchanged while nextIV is replaced block by block.
				nextIV=iv.clone();
			}
			/* 结果缓存 */
			byte[] out=new byte[plain.length];
			/* 数据块缓存 */
			byte[] block=new byte[16];
			/* 循环加密 */
			for(int i=0;i<plain.length;i+=16){
				/* 拆分对应块 */
				System.arraycopy(plain,i,block,0,16);
				/* 加密模式特殊处理 */
				if(mode==CBC){
					/* 与初始化向量异或运算 */
					block=XOR(block,nextIV);
				}
				/* 块加密 */
				block=engine.processBlock(true,key,block);
				/* 加密模式特殊处理 */
				if(mode==CBC){
					/* 更新初始化向量 */
					nextIV=block.clone();
				}
				/* 缓存块加密结果 */
				System.arraycopy(block,0,out,i,16);
			}
			// For 32 bytes in CBC, out holds C0 = E(P0 xor IV) followed by C1 = E(P1 xor C0).
			// nextIV takes a clone because block is the array the next block's bytes are copied
			// into.
			return out;
		}
	}
	
	/**
	 * 一维数组异或运算(结果写回x)
	 * @param x 操作数1
	 * @param y 操作数2
	 * @return x与y的异或运算结果
	 */
	private byte[] XOR(byte[] x, byte[] y) {
		// The loop runs over x's length, so y must be at least as long; x is changed in place and
		// the same array is returned.
		for(int i=0;i<x.length;++i){
			x[i]^=y[i];
		}
		return x;
	}

	/**
	 * 解密<br>
	 * @param mode——工作模式<br>
	 * @param key——解密密钥(16字节)<br>
	 * @param iv——初始化向量(16字节,<br>
	 * 当加密模式指定为ECB模式时，此参数无效。<br>
	 * )<br>
	 * @param plain——被解密数据(长度%16==0)<br>
	 * @return 解密后数据<br>
	 * @throws ParameterException 非法参数异常
	 */
	public byte[] decrypt(final int mode,final byte[] key,final byte[] iv,final byte[] plain) throws ParameterException{
		// Uses the same checks, in the same order, as encrypt, including the multiple-of-16 rule
		// on the input.
		if(mode!=ECB&&mode!=CBC){
			throw new ParameterException(""+mode);
		}else if(key==null){
			throw new ParameterException("");
		}else if(key.length!=16){
			throw new ParameterException(""+key.length);
		}else if(plain==null){
			throw new ParameterException("");
		}else if(plain.length % 16 != 0){
			throw new ParameterException(""+plain.length);
		}else {
			/* 对CBC模式的私有处理 */
			if(mode!=ECB){
				if(iv==null){
					throw new ParameterException("");
				}else if(iv.length!=16){
					throw new ParameterException(""+iv.length);
				}
			}
			/* 初始化向量(ECB模式哑处理) */
			byte[] nextIV=null;
			if(mode!=ECB){
				// Because nextIV is a copy, writing each ciphertext block into it never changes
				// the caller's iv.
				nextIV=iv.clone();
			}
			/* 结果缓存 */
			byte[] out=new byte[plain.length];
			/* 数据块缓存 */
			byte[] block=new byte[16];
			/* 循环解密 */
			for(int i=0;i<plain.length;i+=16){
				/* 拆分对应块 */
				System.arraycopy(plain,i,block,0,16);
				/* 块解密 */
				block=engine.processBlock(false,key,block);
				/* 解密模式特殊处理 */
				if(mode==CBC){
					/* 与初始化向量异或运算 */
					block=XOR(block,nextIV);
					/* 更新初始化向量 */
					System.arraycopy(plain,i,nextIV,0,16);
				}
				/* 缓存块解密结果 */
				System.arraycopy(block,0,out,i,16);
			}
			// In CBC each decrypted block is XORed with nextIV before that block's ciphertext is
			// copied into nextIV; swapping these steps would XOR with the current ciphertext
			// instead of the previous one. For two blocks, P0 = D(C0) xor IV and P1 = D(C1) xor
			// C0.
			return out;
		}
	}
	
	/**
	 * 示例代码<br>
	 * @param args
	 */
	public static void main(String[] args) {
		StringBuffer buffer=new StringBuffer();
		
		byte[] key={

		};
		byte[] indata={

		};
		byte[] standata={

		};
		
		buffer.append("\n");

		byte[] encData=null;
		
		SM4Crypto crypto=new SM4Crypto();
		try {
			// ECB ignores the iv argument, so null is accepted here.
			encData=crypto.encrypt(SM4Crypto.ECB,key,null,indata);
		} catch (Exception e) {
			// A ParameterException from the checks, such as for a key that is not 16 bytes, ends
			// the demo after its message is printed.
			buffer.append("" + e.getMessage());
			buffer.append("\n");
			System.out.println(buffer.toString());
			return;
		}
		
		buffer.append("");
		
		// Arrays.equals compares both length and contents, so a result of a different length
		// counts as a mismatch, and then both arrays are appended in hex.
		if(Arrays.equals(standata,encData)){
			buffer.append("");
			buffer.append("\n");
		}else {
			buffer.append("");
			buffer.append("\n");
			buffer.append("");
			buffer.append(Bytes.bytes2hex(encData));
			buffer.append("\n");
			buffer.append("");
			buffer.append(Bytes.bytes2hex(standata));
		}
		System.out.println(buffer.toString());
	}
}
