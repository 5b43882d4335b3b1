package com.selnelix.device.crypto;

import com.selnelix.device.bean.RSArefKeyPair;
import com.selnelix.device.bean.ResultData;
import com.selnelix.device.bean.SM2refCipher;
import com.selnelix.device.bean.SM2refKeyPair;
import com.selnelix.device.bean.SM2refPrivateKey;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SM2refSignature;
import com.selnelix.device.bean.SessionKeyContext;
import com.selnelix.device.bean.inf.IRSArefPrivateKey;
import com.selnelix.device.bean.inf.IRSArefPublicKey;

/**
 * Each SDF_ method has a CCSP_ partner with the same suffix, arguments and return type. The SKF_
 * methods have no partner. Failures surface as CryptoException, except the certificate-and-key
 * logins, which declare plain Exception, and the SetToken methods, which declare nothing.
 */
public interface SDFCrypto {
        /**
         * 带认证的登录函数
         *
         * @param username
         * @param password
         * @throws CryptoException
         */
        public void SDF_LoginbyAppNameAndPwd(String username, String password) throws CryptoException;

    /**
     * Returns nothing, so a failed login can only be reported by throwing CryptoException.
     */
    public void CCSP_LoginbyAppNameAndPwd(String username, String password) throws CryptoException;


    /**
     * Unlike the LoginbyAppNameAndPwd pair, this returns the token as a String, the same type the
     * SetToken methods accept.
     */
    public String SDF_LoginAndGetToken(String username, String password) throws CryptoException;

    public String CCSP_LoginAndGetToken(String username, String password) throws CryptoException;

    /**
     * The only methods here with no checked exception, so callers get no failure from this call
     * itself.
     */
    public void SDF_SetToken(String token);

    public void CCSP_SetToken(String token);

        /**
         * 以证书和密钥方式登录
         *
         * @param appName
         * @param password
         * @param certPath
         * @param priAliases
         * @return
         * @throws Exception
         */
        public boolean SDF_LoginbyCertAndKey(String appName, String password, String certPath, String priAliases) throws Exception;

        /**
         * Reports the outcome both ways: callers must handle a false result as well as any thrown
         * Exception.
         */
        public boolean CCSP_LoginbyCertAndKey(String appName, String password, String certPath, String priAliases) throws Exception;

        /**
         * 证书登陆的接口函数
         *
         * @param appName
         * @param clientPfx
         * @param pfxPasswd
         * @param rootCert
         * @throws CryptoException
         */
        public void SDF_LoginbyPfx(String appName, String clientPfx, String pfxPasswd, String rootCert ) throws CryptoException;

        /**
         * Arguments are in the same order as SDF_LoginbyPfx: application name, client PFX, its
         * password, then the root certificate.
         */
        public void CCSP_LoginbyPfx(String appName, String clientPfx, String pfxPasswd, String rootCert ) throws CryptoException;

        /**
         * 生成随机数接口函数
         *
         * @param length
         * @return
         */
        public byte[] SDF_GenerateRandom(int length) throws CryptoException;

        public byte[] CCSP_GenerateRandom(int length) throws CryptoException;

        /**
         * 导出ECC密钥对的公钥部分
         *
         * @param keyName
         * @return
         */
        public SM2refPublicKey SDF_ExportPublicKey_ECC(final String keyName) throws CryptoException;

        public SM2refPublicKey CCSP_ExportPublicKey_ECC(final String keyName) throws CryptoException;

        /**
         * 生成ECC密钥对并输出
         *
         * @param keysize
         * @return
         */
        public SM2refKeyPair SDF_GenerateSM2KeyPair(int keysize) throws CryptoException;

        public SM2refKeyPair CCSP_GenerateSM2KeyPair(int keysize) throws CryptoException;

        /*
         *****************************************************
         *
         *                   SM2 非对称运算函数
         *
         *****************************************************
         */

        /**
         * 内部公钥 sm2 非对称算法加密
         *
         * @param keyName
         * @param data
         * @return
         * @throws CryptoException
         */
        public SM2refCipher SDF_InternalEncrypt_ECC(final String keyName, byte[] data)
                throws CryptoException;

        /**
         * Internal variants name a stored key by keyName; External variants take the key itself as
         * an SM2ref object.
         */
        public SM2refCipher CCSP_InternalEncrypt_ECC(final String keyName, byte[] data)
                throws CryptoException;

        /**
         * 内部秘钥 sm2 非对称算法解密
         *
         * @param keyName
         * @param encryptedData
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_InternalDecrypt_ECC(final String keyName, final SM2refCipher encryptedData)
                throws CryptoException;

    /**
     * Takes the SM2refCipher that the encrypt methods return, not raw bytes, so ciphertext must be
     * kept in that structure until it is decrypted.
     */
    public byte[] CCSP_InternalDecrypt_ECC(final String keyName, final SM2refCipher encryptedData)
            throws CryptoException;

        /**
         * 外部公钥 sm2 非对称算法加密
         *
         * @param publicKey
         * @param data
         * @return
         * @throws CryptoException
         */
        public SM2refCipher SDF_ExternalEncrypt_ECC(SM2refPublicKey publicKey, byte[] data) throws CryptoException;

        public SM2refCipher CCSP_ExternalEncrypt_ECC(SM2refPublicKey publicKey, byte[] data) throws CryptoException;

        /**
         * 外部私钥 sm2 非对称算法解密
         *
         * @param privateKey
         * @param encryptedData
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_ExternalDecrypt_ECC(SM2refPrivateKey privateKey, SM2refCipher encryptedData) throws CryptoException;

        public byte[] CCSP_ExternalDecrypt_ECC(SM2refPrivateKey privateKey, SM2refCipher encryptedData) throws CryptoException;

        /**
         * 外部私钥 sm2 签名算法
         *
         * @param privateKey
         * @param hash
         * @return
         * @throws CryptoException
         */
        public SM2refSignature SDF_ExternalSign_ECC(SM2refPrivateKey privateKey, byte[] hash)
                throws CryptoException;

        /**
         * The second argument is a digest, for example the output of HashFinal.
         */
        public SM2refSignature CCSP_ExternalSign_ECC(SM2refPrivateKey privateKey, byte[] hash)
                throws CryptoException;

        /**
         * 外部公钥 sm2 验签算法
         *
         * @param publicKey
         * @param hash
         * @param signature
         * @return
         * @throws CryptoException
         */
        public boolean SDF_ExternalVerify_ECC(SM2refPublicKey publicKey, byte[] hash, SM2refSignature signature)
                throws CryptoException;

        /**
         * Verification failure may show as false or as a CryptoException; treat both as not
         * verified.
         */
        public boolean CCSP_ExternalVerify_ECC(SM2refPublicKey publicKey, byte[] hash, SM2refSignature signature)
                throws CryptoException;

        /**
         * 内部私钥 sm2 签名算法
         *
         * @param keyName
         * @param hash
         * @return
         * @throws CryptoException
         */
        public SM2refSignature SDF_InternalSign_ECC(String keyName, byte[] hash) throws CryptoException;

        public SM2refSignature CCSP_InternalSign_ECC(String keyName, byte[] hash) throws CryptoException;

        /**
         * 内部私钥签名 sm2 验签算法
         *
         * @param keyName
         * @param hash
         * @param signature
         * @return
         * @throws CryptoException
         */
        public boolean SDF_InternalVerify_ECC(String keyName, byte[] hash, SM2refSignature signature)
                throws CryptoException;

        public boolean CCSP_InternalVerify_ECC(String keyName, byte[] hash, SM2refSignature signature)
                throws CryptoException;

        /**
         * 使用内部 sm2 公钥 获得会话秘钥
         *
         * @param keyName
         * @param keyBits
         * @return key
         * @throws CryptoException
         */
        public SessionKeyContext SDF_GenerateKeyWithIPK_ECC(String keyName, int keyBits)
                throws CryptoException;

        /**
         * Returns the SessionKeyContext that the symmetric Encrypt, Decrypt, CalculateMAC and HMAC
         * methods take as keyhandle.
         */
        public SessionKeyContext CCSP_GenerateKeyWithIPK_ECC(String keyName, int keyBits)
                throws CryptoException;

        /**
         * 产生会话秘钥并用外部公钥加密输出
         *
         * @param publicKey
         * @param keyBits
         * @return
         * @throws CryptoException
         */
        public SessionKeyContext SDF_GenerateKeyWithEPK_ECC(SM2refPublicKey publicKey, int keyBits)
                throws CryptoException;

        /**
         * The public key is passed in directly rather than named, unlike GenerateKeyWithIPK_ECC.
         */
        public SessionKeyContext CCSP_GenerateKeyWithEPK_ECC(SM2refPublicKey publicKey, int keyBits)
                throws CryptoException;

        /**
         * 使用 kek 名称，以及 algorithm 算法标识 和 算法的 bit位数,获取到一个会话秘钥
         *
         * @param kekName
         * @param algorithm
         * @param keyBits
         * @return sessionKeyHandle
         * @throws CryptoException
         */
        public SessionKeyContext SDF_GenerateKeyWithKEK(String kekName, int algorithm, int keyBits)
                throws CryptoException;

        public SessionKeyContext CCSP_GenerateKeyWithKEK(String kekName, int algorithm, int keyBits)
                throws CryptoException;

        /**
         * 使用 kek 作为key_encryptionkey 来对原始key 加密变为 一个 encryptedData
         * <p>
         * 你需要做的就是 将 encryptedData 传入 ImportKeyWithKEK 会产生一个 keyhandle
         * <p>
         * 根据 keyhandle 和 业务数据来 获得 加密 或者 签名
         *
         * @param kekName
         * @param algorithm
         * @param encryptedData
         * @return sessionKeyHandle
         * @throws CryptoException
         */
        public SessionKeyContext SDF_ImportKeyWithKEK(String kekName, int algorithm, byte[] encryptedData)
                throws CryptoException;

        public SessionKeyContext CCSP_ImportKeyWithKEK(String kekName, int algorithm, byte[] encryptedData)
                throws CryptoException;

        /**
         * 使用SM2结构体方式导入会话密钥
         *
         * @param keyName
         * @param encryptedKey
         * @return
         * @throws CryptoException
         */
        public SessionKeyContext SDF_ImportKeyWithISK_ECC(String keyName, SM2refCipher encryptedKey) throws CryptoException;

        /**
         * Imports a session key wrapped in an SM2refCipher, the type the ECC encrypt methods
         * return, using the stored key keyName.
         */
        public SessionKeyContext CCSP_ImportKeyWithISK_ECC(String keyName, SM2refCipher encryptedKey) throws CryptoException;
        /*
         *****************************************************
         *
         *                      SYMBOL ALGORITHM
         *
         *****************************************************
         */

        /**
         * 使用 Symbole_algorithm 算法来对数据进行加密处理,返回加密后的数据
         *
         * @param keyhandle
         * @param algorithm
         * @param iv
         * @param data
         * @return byte[]
         * @throws CryptoException
         */
        public byte[] SDF_Encrypt(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        /**
         * Pair Encrypt with Decrypt, and EncryptWithPadding with DecryptWithUnpadding; only
         * DecryptWithUnpadding removes padding. For modes that use an IV, decryption needs the
         * same iv that encryption used.
         */
        public byte[] CCSP_Encrypt(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        /**
         * 使用 Symbole_algorithm 算法来对数据进行加密，加上填充，返回加密后的数据
         *
         * @param keyhandle
         * @param algorithm
         * @param iv
         * @param data
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_EncryptWithPadding(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        public byte[] CCSP_EncryptWithPadding(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        /**
         * @param keyhandle
         * @param algorithm
         * @param iv
         * @param data
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_Decrypt(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        /**
         * Gets the same keyhandle, algorithm and iv that produced the data.
         */
        public byte[] CCSP_Decrypt(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        /**
         * 使用 Symbole_algorithm 算法来解密数据，返回解密后的数据（去除填充内容）
         *
         * @param keyhandle
         * @param algorithm
         * @param iv
         * @param encryptedData
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_DecryptWithUnpadding(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] encryptedData) throws CryptoException;

        /**
         * Use only on output of an EncryptWithPadding call; the padding is stripped from the
         * returned bytes.
         */
        public byte[] CCSP_DecryptWithUnpadding(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] encryptedData) throws CryptoException;

        /**
         * 使用 Symbole_algorithm 算法来计算mac 消息验证码
         *
         * @param keyhandle
         * @param algorithm
         * @param iv
         * @param data
         * @return
         */
        public byte[] SDF_CalculateMAC(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        /**
         * Takes an iv, unlike HMAC below.
         */
        public byte[] CCSP_CalculateMAC(SessionKeyContext keyhandle, int algorithm, byte[] iv, byte[] data) throws CryptoException;

        /**
         * @param keyhandle
         * @param algorithm
         * @param data
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_HMAC(SessionKeyContext keyhandle, int algorithm, byte[] data) throws CryptoException;

        /**
         * No iv parameter; only the context, the algorithm and the data.
         */
        public byte[] CCSP_HMAC(SessionKeyContext keyhandle, int algorithm, byte[] data) throws CryptoException;

        /*
         *****************************************************
         *
         *                      HASH ALGORITHM
         *
         *****************************************************
         */

        /**
         * 使用 Hash_algorithm 算法来初始化哈希 获得哈希运算的hashhandle 句柄
         *
         * @param algorithm
         * @param publicKey
         * @param Id
         * @return Object hashhandle
         * @throws CryptoException
         */
        Object SDF_HashInit(int algorithm, SM2refPublicKey publicKey, byte[] Id)
                throws CryptoException;

        /**
         * The returned Object is an opaque handle. Pass it unchanged to HashUpdate any number of
         * times, then to HashFinal. publicKey and Id are given once, here; the later calls carry
         * only data.
         */
        Object CCSP_HashInit(int algorithm, SM2refPublicKey publicKey, byte[] Id)
                throws CryptoException;

        /**
         * 使用 Hash_algorithm 算法来计算哈希摘要
         *
         * @param hashhandle
         * @param data
         * @throws CryptoException
         */
        void SDF_HashUpdate(Object hashhandle, byte[] data) throws CryptoException;

        /**
         * Each call appends data in call order, so chunks must arrive in message order.
         */
        void CCSP_HashUpdate(Object hashhandle, byte[] data) throws CryptoException;

        /**
         * 使用 Hash_algorithm 算法来计算哈希摘要
         *
         * @param hashhandle
         * @param data
         * @return byte[]
         * @throws CryptoException
         */
        byte[] SDF_HashFinal(Object hashhandle, byte[] data) throws CryptoException;

        /**
         * HashFinal also takes data, so the last chunk can be passed here instead of in a separate
         * update.
         */
        byte[] CCSP_HashFinal(Object hashhandle, byte[] data) throws CryptoException;

        /*
         ************************************************************
         *
         *                      ADVANCED FUNCTION
         *
         ************************************************************
         */
        byte[] SDF_getDek(int keyBits) throws CryptoException;

        /**
         * Distinct from GetDEK and GenerateDEK despite the similar name; this form takes only
         * keyBits.
         */
        byte[] CCSP_getDek(int keyBits) throws CryptoException;

        /**
         * Overloaded: this form takes the DEK as bytes (dekByLMK), and a later form takes a
         * SessionKeyContext. A literal null in that position matches both, so javac rejects the
         * call as ambiguous; cast the null to pick one. The same holds for
         * VerifyAndTransEncryptData, GetKeyAndTransEncryptData, DekEncrypt and DekDecrypt.
         */
        byte[] SDF_TransEncryptData(byte[] envelopeData, String keyname, byte[] dekByLMK, int paddingMode) throws CryptoException;

        byte[] CCSP_TransEncryptData(byte[] envelopeData, String keyname, byte[] dekByLMK, int paddingMode) throws CryptoException;

        /**
         * Takes no input and returns bytes, the same type as the challengeCode parameter of
         * VerifyAndTransEncryptData.
         */
        byte[] SDF_GenerateChallengeCode() throws CryptoException;

        byte[] CCSP_GenerateChallengeCode() throws CryptoException;

        /**
         * Differs from TransEncryptData by the extra challengeCode and databyDek arguments, given
         * before dekByLMK.
         */
        byte[] SDF_VerifyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] challengeCode, byte[] databyDek, byte[] dekByLMK, int paddingMode) throws CryptoException;

        byte[] CCSP_VerifyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] challengeCode, byte[] databyDek, byte[] dekByLMK, int paddingMode) throws CryptoException;



        byte[] SDF_GetKeyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] databyDek, byte[] dekByLMK, int paddingMode) throws CryptoException;

        byte[] CCSP_GetKeyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] databyDek, byte[] dekByLMK, int paddingMode) throws CryptoException;

        /**
         * To reverse this, DekDecrypt needs the same dekByLMK.
         */
        byte[] SDF_DekEncrypt(byte[] dataPlain, byte[] dekByLMK) throws  CryptoException;

        byte[] CCSP_DekEncrypt(byte[] dataPlain, byte[] dekByLMK) throws  CryptoException;

        byte[] SDF_DekDecrypt(byte[] dataByDek, byte[] dekByLMK) throws CryptoException;

        byte[] CCSP_DekDecrypt(byte[] dataByDek, byte[] dekByLMK) throws CryptoException;

        /**
         *************************************************************
         *
         *                      State function[IBC]
         *
         ***************************************************************
         */

        byte[] SDF_GenerateRandom_IBC(int length) throws CryptoException;

        /**
         * A separate random source from SDF_GenerateRandom; the two are not interchangeable by
         * name.
         */
        byte[] CCSP_GenerateRandom_IBC(int length) throws CryptoException;

        byte[] SDF_ExportPublicKey_IBC(String keyName) throws CryptoException;

        byte[] CCSP_ExportPublicKey_IBC(String keyName) throws CryptoException;

        /**
         * Each length travels beside its value rather than being read from it. Nothing in the
         * signature ties receptIDLen to receptID or DataInputLen to DataInput, so the caller must
         * keep each pair consistent. The same applies to every _IBC method below.
         */
        byte[] SDF_InternalEncrypt_IBC(String keyName, String privatekeyRight, String receptID, int receptIDLen, byte[] DataInput, int DataInputLen) throws CryptoException;

        byte[] CCSP_InternalEncrypt_IBC(String keyName, String privatekeyRight, String receptID, int receptIDLen, byte[] DataInput, int DataInputLen) throws CryptoException;

        byte[] SDF_InternalDecrypt_IBC(String keyName, String privatekeyRight, String sendID, int sendIDLen, byte[] DataInput, int DataInputLen) throws CryptoException;

        byte[] CCSP_InternalDecrypt_IBC(String keyName, String privatekeyRight, String sendID, int sendIDLen, byte[] DataInput, int DataInputLen) throws CryptoException;


        byte[] SDF_InternalSign_IBC(String keyName, String privatekeyRight, String signerID, int signerIDLen, byte[] DataInput, int DataInputLen) throws CryptoException;

        byte[] CCSP_InternalSign_IBC(String keyName, String privatekeyRight, String signerID, int signerIDLen, byte[] DataInput, int DataInputLen) throws CryptoException;

        /**
         * Returns a boolean and may also throw; SignatureLen must match Signature just as
         * DataInputLen matches DataInput.
         */
        boolean SDF_InternalVerify_IBC(String keyName, String privatekeyRight, String signerID, int signerIDLen, byte[] DataInput, int DataInputLen, byte[] Signature, int SignatureLen) throws CryptoException;

        boolean CCSP_InternalVerify_IBC(String keyName, String privatekeyRight, String signerID, int signerIDLen, byte[] DataInput, int DataInputLen, byte[] Signature, int SignatureLen) throws CryptoException;
        /*
         *****************************************************
         *
         *                              SKF_base_function
         *
         ******************************************************
         */

        byte[] SKF_Encrypt(byte[] indata, byte[] symmkey, int algorithm, byte[] iv) throws CryptoException;

        /**
         * The SKF_ methods take the raw symmetric key bytes, not a SessionKeyContext, and have no
         * CCSP_ partner.
         */
        byte[] SKF_Decrypt(byte[] indata, byte[] symmkey, int algorithm, byte[] iv) throws CryptoException;

        ResultData SKF_Genenvelope(byte[] indata, SM2refPublicKey sm2Pubkey) throws CryptoException;

        /**
         * Has the same arguments and return type as SKF_Genenvelope.
         */
        ResultData SKF_Genenvelope_Ex(byte[] indata, SM2refPublicKey sm2Pubkey) throws CryptoException;

        /**
         * 生成DEK
         *
         * @param bits 密钥bits
         * @param DEK_keyname 生成 DEK 的密钥名称
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_GenerateDEK(int bits, String DEK_keyname) throws CryptoException;

        /**
         * bits and DEK_keyname are in the opposite order to most methods here, which put the name
         * first.
         */
        public byte[] CCSP_GenerateDEK(int bits, String DEK_keyname) throws CryptoException;

        /**
         * 获取密钥协商的key值
         *
         * @param DEKID D
         * @param KEKID E
         * @return
         * @throws CryptoException
         */

        public byte[] SDF_GetDEK(String DEKID, String KEKID) throws CryptoException;

        public byte[] CCSP_GetDEK(String DEKID, String KEKID) throws CryptoException;

        /**
         * 使用DEK重新获取对数据的控制权
         *
         * @param dek
         * @param keyName:E
         * @return
         * @throws CryptoException
         */

        public byte[] SDF_ReacquireDEK(byte[] dek, String keyName) throws CryptoException;

        public byte[] CCSP_ReacquireDEK(byte[] dek, String keyName) throws CryptoException;

        /**
         * 双DEK重新加密
         *
         * @param leftDek
         * @param rightDek
         * @param inData
         * @return
         * @throws CryptoException
         */

        public byte[] SDF_TransDataByDEK(SessionKeyContext leftDek, SessionKeyContext rightDek, byte[]inData) throws CryptoException;

        public byte[] CCSP_TransDataByDEK(SessionKeyContext leftDek, SessionKeyContext rightDek, byte[]inData) throws CryptoException;

        /**
         * 使用获取非对称密钥协商的DEK，生成对称密钥算法密钥上下文
         *
         * @param dek 密钥值
         * @param type 0本地，1远程
         * @return 密钥上下文
         * @throws CryptoException
         */
        public SessionKeyContext SDF_AcquireDEKContext(byte[] dek, int type) throws CryptoException;

        /**
         * type is 0 for local and 1 for remote; the signature accepts any int. The returned
         * context is what the SessionKeyContext overloads below take.
         */
        public SessionKeyContext CCSP_AcquireDEKContext(byte[] dek, int type) throws CryptoException;


        /**
         * Hsm 主动重新加密
         * @param envelopeData
         * @param keyname
         * @param dekContext
         * @param paddingMode
         * @return
         * @throws CryptoException
         */
        public byte[] SDF_TransEncryptData(byte[] envelopeData, String keyname, SessionKeyContext dekContext, int paddingMode) throws CryptoException ;

        /**
         * Same as the byte[] overload above but takes the DEK as a context; see the null note
         * there.
         */
        public byte[] CCSP_TransEncryptData(byte[] envelopeData, String keyname, SessionKeyContext dekContext, int paddingMode) throws CryptoException ;

        byte[] SDF_VerifyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] challengeCode, byte[] databyDek, SessionKeyContext dekContext, int paddingMode) throws CryptoException;

        byte[] CCSP_VerifyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] challengeCode, byte[] databyDek, SessionKeyContext dekContext, int paddingMode) throws CryptoException;

        byte[] SDF_GetKeyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] databyDek, SessionKeyContext dekContext, int paddingMode) throws CryptoException;

        byte[] CCSP_GetKeyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] databyDek, SessionKeyContext dekContext, int paddingMode) throws CryptoException;

        /**
         * To reverse this, DekDecrypt needs the same dekContext.
         */
        byte[] SDF_DekEncrypt(byte[] dataPlain, SessionKeyContext dekContext) throws  CryptoException;

        byte[] CCSP_DekEncrypt(byte[] dataPlain, SessionKeyContext dekContext) throws  CryptoException;

        byte[] SDF_DekDecrypt(byte[] dataByDek, SessionKeyContext dekContext) throws CryptoException;

        byte[] CCSP_DekDecrypt(byte[] dataByDek, SessionKeyContext dekContext) throws CryptoException;

        byte[] SDF_RACAL_SendReqAndRecvRes(byte[] senddata) throws CryptoException;

        byte[] CCSP_RACAL_SendReqAndRecvRes(byte[] senddata) throws CryptoException;

        /**
         RSAref 导出RSA密钥对的公钥
         * @param keyname
         * @return
         * @throws CryptoException
         */
        IRSArefPublicKey SDF_ExportPublicKey_RSA(String keyname) throws CryptoException;

        /**
         * Returns the interface type, so callers get the bits and byte arrays through its getters.
         */
        IRSArefPublicKey CCSP_ExportPublicKey_RSA(String keyname) throws CryptoException;


        /**
         * 生成RSA密钥对接口
         * @param length
         * @return
         * @throws CryptoException
         */
        RSArefKeyPair SDF_GenerateKeyPair_RSA(int length) throws CryptoException;

        /**
         * IStructure declares RSAref limits of 2048 bits and ExRSAref limits of 4096 bits.
         */
        RSArefKeyPair CCSP_GenerateKeyPair_RSA(int length) throws CryptoException;

        /**
         * 外部公钥对数据进行 RSA算法的加密运算
         * @param publicKey
         * @param data_in
         * @return
         * @throws CryptoException
         */
        byte[] SDF_ExternalPublicKeyOperation_RSA(IRSArefPublicKey publicKey, byte[] data_in) throws CryptoException;

        /**
         * The key is given as an object, while the Internal variants below name a stored key by
         * keyname.
         */
        byte[] CCSP_ExternalPublicKeyOperation_RSA(IRSArefPublicKey publicKey, byte[] data_in) throws CryptoException;


        /**
         * 外部私钥对数据进行 RSA算法的解密运算
         * @param privateKey
         * @param data_in
         * @return
         * @throws CryptoException
         */
        byte[] SDF_ExternalPrivateKeyOperation_RSA(IRSArefPrivateKey privateKey, byte[] data_in) throws CryptoException;

        byte[] CCSP_ExternalPrivateKeyOperation_RSA(IRSArefPrivateKey privateKey, byte[] data_in) throws CryptoException;


        /**
         * 内部公钥运算 实现数字信封的加密过程和数字签名的验证过程
         * @param keyname
         * @param data_in
         * @return
         * @throws CryptoException
         */
        byte[] SDF_InternalPublicKeyOperation_RSA(String keyname, byte[] data_in) throws CryptoException;

        byte[] CCSP_InternalPublicKeyOperation_RSA(String keyname, byte[] data_in) throws CryptoException;

        /**
         * 内部私钥运算 实现数字信封的解密过程和数字签名
         * @param keyname
         * @param data_in
         * @return
         * @throws CryptoException
         */
        byte[] SDF_InternalPrivateKeyOperation_RSA(String keyname, byte[] data_in) throws CryptoException;

        byte[] CCSP_InternalPrivateKeyOperation_RSA(String keyname, byte[] data_in) throws CryptoException;

        /**
         * 产生会话密钥，并用内部 RSA 公钥加密输出
         * @param KeyName
         * @param KeyBits
         * @return
         * @throws CryptoException
         */
    byte[] SDF_GenerateKeyWithIPK_RSA(String KeyName, int KeyBits) throws CryptoException;

    /**
     * Unlike the _ECC key methods, the RSA generate and import methods return byte[] rather than a
     * SessionKeyContext, so their result cannot be passed straight to the symmetric methods.
     */
    byte[] CCSP_GenerateKeyWithIPK_RSA(String KeyName, int KeyBits) throws CryptoException;

        /**
         * 产生会话密钥并用外部 RSA 公钥加密输出
         * @param publicKey
         * @param KeyBits
         * @return
         * @throws CryptoException
         */

        byte[] SDF_GenerateKeyWithEPK_RSA(IRSArefPublicKey publicKey, int KeyBits) throws CryptoException;

        /**
         * Takes the public key object directly, unlike GenerateKeyWithIPK_RSA, which names a
         * stored key.
         */
        byte[] CCSP_GenerateKeyWithEPK_RSA(IRSArefPublicKey publicKey, int KeyBits) throws CryptoException;

        /**
         * 导入会话密钥并用内部 RSA 私钥解密
         * @param KeyName
         * @param encryptedData
         * @return
         * @throws CryptoException
         */

        byte[] SDF_ImportKeyWitISK_RSA(String KeyName, final byte[] encryptedData) throws CryptoException;

        byte[] CCSP_ImportKeyWitISK_RSA(String KeyName, final byte[] encryptedData) throws CryptoException;
}
