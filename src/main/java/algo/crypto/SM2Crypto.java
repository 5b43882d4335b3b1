/*
 * Validates key, hash, signature and ciphertext byte arrays by their lengths and then hands them
 * to one static SM2 engine shared by every SM2Crypto object, which does the key generation,
 * signing, verification, encryption and decryption. Keys use a fixed layout: a 32-byte private
 * key, and a 64-byte public key made of the 32-byte X value followed by the 32-byte Y value. Per
 * its contract, generateKeyPair returns both joined as 96 bytes. Each public method throws
 * ParameterException at the first failed check, so the engine only receives inputs that passed
 * every check in that method. main shows the expected order of calls: generate a key pair, split
 * it, sign, then verify.
 */
package algo.crypto;

import algo.sm2.SM2;

public class SM2Crypto{
	/* SM2算法算法引擎 */
	private static final SM2 engine=new SM2();
	
	/**
	 * 生成密钥对<br>
	 * @return 密钥对<br>
	 * 	密钥对由32字节私钥+64字节公钥<br>
	 * 	即{32字节私钥||64字节公钥}
	 */
	public byte[] generateKeyPair(){
		// Nothing is checked here; main splits the returned array at offsets 0, 32 and 64 to get
		// the private key and the X and Y values.
		return engine.generateKeyPair();
	}
	
	/**
	 * 签名<br>
	 * @param prikey——签名私钥(32字节)
	 * @param hash——待签杂凑值(32字节)
	 * @return 签名结果(64字节，前32字节表示大数r，
	 * 后32字节表示大数s)
	 * @throws ParameterException 非法参数异常
	 */
	public byte[] sign(final byte[] prikey,final byte[] hash) throws ParameterException{
		// Checks run in argument order, so a bad private key is reported even when the hash is
		// also bad; a 31-byte key, for example, fails here with 31 in the message.
		if(prikey==null){
			throw new ParameterException("\u02fd\u053f\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(prikey.length!=32){
			throw new ParameterException("\u02fd\u053f\ufffd\ufffd\ufffd\ufffd[ "+prikey.length+" ]");
		}else if(hash==null){
			throw new ParameterException("\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(hash.length!=32){
			throw new ParameterException("\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd[ "+hash.length+" ]");
		}else{
			return engine.sign(prikey,hash);
		}
	}
	
	/**
	 * 验签<br>
	 * @param pubkey——验签公钥(64字节)
	 * 	(前32字节的X值，后32字节的Y值)
	 * @param hash——摘要(32字节)
	 * @param sig——待验签数据(64字节)
	 * 	(前32字节表示大数r，后32字节表示大数s)
	 * @return true:验证成功,false:验证失败
	 * @throws ParameterException 非法参数异常
	 */
	public boolean verify(final byte[] pubkey,final byte[] hash,final byte[] sig) throws ParameterException{
		if(pubkey==null){
			throw new ParameterException("\ufffd\ufffd\u053f\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(pubkey.length!=64){
			throw new ParameterException("\ufffd\ufffd\u053f\ufffd\ufffd\ufffd\ufffd[ "+pubkey.length+" ]");
		}else if(hash==null){
			throw new ParameterException("\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(hash.length!=32){
			throw new ParameterException("\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd[ "+hash.length+" ]");
		}else if(sig==null){
			throw new ParameterException("\u01e9\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(sig.length!=64){
			throw new ParameterException("\u01e9\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd[ "+sig.length+" ]");
		}else{
			return engine.verify(pubkey,hash,sig);
		}
	}
	
	/**
	 * 加密<br>
	 * @param pubkey——加密公钥(64字节)
	 * 	(前32字节的X值，后32字节的Y值)
	 * @param plain——待加密数据
	 * @return 加密结果
	 * @throws ParameterException 非法参数异常
	 */
	public byte[] encrypt(final byte[] pubkey,final byte[] plain) throws ParameterException{
		if(pubkey==null){
			throw new ParameterException("\ufffd\ufffd\u053f\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(pubkey.length!=64){
			throw new ParameterException("\ufffd\ufffd\u053f\ufffd\ufffd\ufffd\ufffd[ "+pubkey.length+" ]");
		}else if(plain==null){
			// plain is only checked for null, so an empty array reaches the engine and no upper
			// length limit is applied.
			throw new ParameterException("");
		}else{
			return engine.encrypt(pubkey,plain);
		}
	}
	
	/**
	 * 解密<br>
	 * @param prikey——解密私钥(32字节)
	 * @param cipher——待解密数据(长度>=96)
	 * @return 解密结果
	 * @throws ParameterException 非法参数异常
	 */
	public byte[] decrypt(final byte[] prikey,final byte[] cipher) throws ParameterException{
		if(prikey==null){
			throw new ParameterException("\u02fd\u053f\ufffd\ufffd\ufffd\ufffd[null]");
		}else if(prikey.length!=32){
			throw new ParameterException("\u02fd\u053f\ufffd\ufffd\ufffd\ufffd[ "+prikey.length+" ]");
		}else if(cipher==null){
			throw new ParameterException("");
		}else if(cipher.length<96){
			throw new ParameterException(""+cipher.length+" ]");
		}else{
			return engine.decrypt(prikey,cipher);
		}
	}
	
	/**
	 * 示例代码<br>
	 * 	生成SM2密钥，之后使用密钥对进行签名和验签
	 * @param args
	 * @throws ParameterException 
	 */
	public static void main(String[] args) throws ParameterException {
		// rt starts true so the body runs at least once, and the loop repeats with a fresh key
		// pair for as long as each signature verifies.
		boolean rt=true;
		SM2Crypto crypto=new SM2Crypto();
		while(rt){
			//生成密钥对
			//前32字节为私钥，后64字节为公钥
			byte[] key=crypto.generateKeyPair();
			byte[] pri=new byte[32];
			System.arraycopy(key,0,pri,0,32);
			byte[] pub=new byte[64];
			// The public key is rebuilt from key[32..63] as X and key[64..95] as Y, giving the
			// 64-byte X||Y layout that verify checks for.
			System.arraycopy(key,32,pub,0,32);
			System.arraycopy(key,64,pub,32,32);
			//使用密钥对进行签名和验签
			byte[] data="12345678901234567890123456789022".getBytes();
			byte[] signed=crypto.sign(pri,data);
			rt=crypto.verify(pub,data,signed);
			System.out.println(rt);
		}
	}
}
