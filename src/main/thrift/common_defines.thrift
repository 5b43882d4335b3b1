namespace java com.quatetix.ccsp.rpc.common_defines

enum AuthType {
  AUTH_TYPE_PASSWORD = 1,
  AUTH_TYPE_TOKEN = 2,
  AUTH_TYPE_CHALLENGE = 3,
  AUTH_TYPE_CERTLOGIN = 4,
  AUTH_TYPE_PFX = 5
}

enum ServiceType {
  APP_ENTRY = 1,
  DEVICE_ACCESS = 2,
  MONITOR_SERVICE = 3,
  REMOTE_EXECUTOR = 4,
  MANAGEMENT_PLATFORM = 5
}
