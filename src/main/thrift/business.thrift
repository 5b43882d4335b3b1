include "common_defines.thrift"

namespace java com.quatetix.ccsp.rpc.business

struct AuthRequest {
  1: common_defines.AuthType type,
  2: string appName,
  3: string passwd,
  4: list<byte> challenge,
  5: list<byte> signdata
}

struct AuthResponse {
  1: i32 resultCode,
  2: string resultMsg,
  3: string token,
  4: list<byte> challenge
}

struct InvokeInformation {
  1: string uniqFuncName,
  2: string requestProtocol,
  3: string token,
  4: list<string> waypoints
}

struct InvokeResult {
  1: i32 resultCode,
  2: list<byte> resultContext
}

exception UCSPException {
  1: i32 errorCode,
  2: string message
}

service UniformService {
  string ping(1: string ip),
  AuthResponse auth_operate(1: AuthRequest request),
  InvokeResult uniform_operate(1: InvokeInformation information, 2: list<byte> request) throws (1: UCSPException e)
}
