package com.quatetix.ccsp.rpc.common_defines;

/**
 * Only codes 1 to 5 map to a constant. findByValue returns null for any other code, such as 0 or a
 * negative, so callers must check for null first.
 */
public enum AuthType implements org.apache.thrift.TEnum {
  AUTH_TYPE_PASSWORD(1),
  AUTH_TYPE_TOKEN(2),
  AUTH_TYPE_CHALLENGE(3),
  AUTH_TYPE_CERTLOGIN(4),
  AUTH_TYPE_PFX(5);

  private final int value;

  private AuthType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  @org.apache.thrift.annotation.Nullable
  public static AuthType findByValue(int value) { 
    switch (value) {
      case 1:
        return AUTH_TYPE_PASSWORD;
      case 2:
        return AUTH_TYPE_TOKEN;
      case 3:
        return AUTH_TYPE_CHALLENGE;
      case 4:
        return AUTH_TYPE_CERTLOGIN;
      case 5:
        return AUTH_TYPE_PFX;
      default:
        return null;
    }
  }
}
