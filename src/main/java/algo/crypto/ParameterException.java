/*
 * Checked exception that carries only a message; AlgoTest expects it when an SM4 key is 15 bytes.
 */
package algo.crypto;

/**
 * 非法参数异常
 */
public class ParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterException(String message) {
		super(message);
	}
}
