package com.quatetix.ccsp.rpc.common_defines;

/**
 * Codes 1 to 5 each map to one constant. Any other code returns null instead of throwing, so the
 * result needs a null check before use.
 */
public enum ServiceType implements org.apache.thrift.TEnum {
  APP_ENTRY(1),
  DEVICE_ACCESS(2),
  MONITOR_SERVICE(3),
  REMOTE_EXECUTOR(4),
  MANAGEMENT_PLATFORM(5);

  private final int value;

  private ServiceType(int value) {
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
  public static ServiceType findByValue(int value) { 
    switch (value) {
      case 1:
        return APP_ENTRY;
      case 2:
        return DEVICE_ACCESS;
      case 3:
        return MONITOR_SERVICE;
      case 4:
        return REMOTE_EXECUTOR;
      case 5:
        return MANAGEMENT_PLATFORM;
      default:
        return null;
    }
  }
}
