/*
 * Runs one end-to-end pass against the service. It gets the SDF interface from SDFFactory and logs
 * in, then prints 16 random bytes. It exports the public half of the key named example-sm2 and
 * signs an SM3 digest with that key inside the service. It then verifies the signature twice, once
 * by the service with the named key and once with the exported public key.
 */
package com.selnelix.example;

import algo.crypto.SM3Crypto;

import com.selnelix.device.SDFFactory;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SM2refSignature;
import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.util.Bytes;

/**
 * 示例：用工作目录(或 ~/etc)中的 swsds.ini 连接 CCSP 服务，登录后取随机数，并用命名 SM2 密钥签名、验签。
 * 参数：应用名 口令
 */
public class Example {

	public static void main(String[] args) throws Exception {
		SDFCrypto crypto = SDFFactory.getInstance();
		// Login comes before every other call here. Fewer than two arguments fails with
		// ArrayIndexOutOfBoundsException before login is tried.
		crypto.SDF_LoginbyAppNameAndPwd(args[0], args[1]);
		System.out.println("login            : " + args[0]);
		System.out.println("random(16)       : " + Bytes.bytes2hex(crypto.SDF_GenerateRandom(16)));

		SM2refPublicKey publicKey = crypto.SDF_ExportPublicKey_ECC("example-sm2");
		// Per SM2refPublicKey's layout each coordinate is right-aligned in a wider field, so
		// substring(64) drops the first 64 hex characters (32 bytes of padding) and prints the
		// 32-byte value.
		System.out.println("public key x     : " + Bytes.bytes2hex(publicKey.getX()).substring(64));
		System.out.println("public key y     : " + Bytes.bytes2hex(publicKey.getY()).substring(64));

		byte[] hash = new SM3Crypto().doSm3("hello CCSP".getBytes());
		SM2refSignature signature = crypto.SDF_InternalSign_ECC("example-sm2", hash);
		System.out.println("signature r      : " + Bytes.bytes2hex(signature.getR()).substring(64));
		System.out.println("signature s      : " + Bytes.bytes2hex(signature.getS()).substring(64));
		System.out.println("internal verify  : " + crypto.SDF_InternalVerify_ECC("example-sm2", hash, signature));
		System.out.println("external verify  : " + crypto.SDF_ExternalVerify_ECC(publicKey, hash, signature));
	}
}
