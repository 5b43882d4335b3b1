/*
 * Computes 32-byte SM3 digests through one static SM3 engine, either directly over the data or
 * after first initialising the engine with a public key and a user identifier. The keyed path
 * splits a 64-byte public key into X and Y halves and passes them with the identifier to
 * initWithId. It then streams the data through update and writes the digest into a new 32-byte
 * array with doFinal.
 */
package algo.crypto;

import algo.sm3.SM3;

import com.quatetix.util.PrintUtil;

public class SM3Crypto {
	/* SM3杂凑算法引擎 */
	private static final SM3 engine=new SM3();
	
	/**
	 * 计算数字签名杂凑值
	 * @param pubkey——公钥
	 * @param id——签名用户标识
	 * @param data——待处理数据
	 * @return 杂凑值(32字节)
	 * @throws ParameterException 参数异常
	 */
	public byte[] doSm3WithID(final byte[] pubkey,final byte[] id,final byte[] data) throws ParameterException{
		// The public key must be exactly 64 bytes because it is split into two fixed 32-byte
		// halves below.
		if(pubkey==null){
			throw new ParameterException("\ufffd\ufffd\u053f\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(pubkey.length!=64){
			throw new ParameterException("\ufffd\ufffd\u053f\ufffd\ufffd\ufffd\ufffd[ "+pubkey.length+" ]");
		}else if(id==null){
			// id is only checked for null, so an empty identifier still reaches initWithId.
			throw new ParameterException("");
		}else if(data==null){
			throw new ParameterException("\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd[null]");
		}else {
			/* 公钥拆分 */
			byte[] x=new byte[32];
			byte[] y=new byte[32];
			System.arraycopy(pubkey, 0, x, 0, 32);
			System.arraycopy(pubkey, 32, y, 0, 32);
			/* 计算Z值 */
			engine.initWithId(x, y, id);
			/* 计算杂凑值 */
			engine.update(data, 0, data.length);
			byte[] hash=new byte[32];
			engine.doFinal(hash, 0);
			return hash;
		}
	}
	
	/**
	 * 计算杂凑值
	 * @param data——待处理数据
	 * @return 杂凑值(32字节)
	 * @throws ParameterException 参数异常
	 */
	public byte[] doSm3(final byte[] data) throws ParameterException{
		if(data==null){
			throw new ParameterException("\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd[null]");
		}else {
			// Unlike doSm3WithID, this method calls update with no initWithId call before it.
			engine.update(data, 0, data.length);
			byte[] hash=new byte[32];
			engine.doFinal(hash, 0);
			return hash;
		}
	}
	
	/**
	 * 示例代码<br>
	 * @param args
	 * @throws ParameterException 
	 */
	public static void main(String[] args) throws ParameterException {
		byte[] put={

		};
		byte[] key={

		};
		byte[] id={

		};
		
		SM3Crypto crypto=new SM3Crypto();
		// put is passed as the public key and key as the data, so put must be 64 bytes or
		// doSm3WithID throws before hashing.
		byte[] hash=crypto.doSm3WithID(put,id,key);
		PrintUtil.printWithHex(hash);
	}
}
