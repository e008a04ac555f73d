// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. A refused call: the HTTP status and the RespErrorBean
// {message, status_code} the app reads from the body (codes from the app's ErrorMessages).
package standin;

final class Fail extends RuntimeException {
    static final int DEVICE_OFFLINE = 10002;
    static final int MODULE_ADDRESS_USED = 10006;
    static final int MODULE_LIMIT = 10007;
    static final int MODULE_UNSUPPORTED = 10008;
    static final int GOODS_INVALID = 20107;
    static final int ICCID_UNKNOWN = 20112;
    static final int UNKNOWN_ACCOUNT = 40001;
    static final int WRONG_PASSWORD = 40002;
    static final int CODE_WRONG = 40021;
    static final int CODE_EXPIRED = 40022;
    static final int ILLEGAL_NICKNAME = 40311;
    static final int NOT_OWNER = 40501;
    static final int ALREADY_AUTHORIZED = 40507;
    static final int SAME_ACCOUNT = 40601;
    static final int SUB_LIMIT = 40602;
    static final int SUB_EXISTS = 40603;
    static final int NO_PERMISSION = 41111;
    static final int DATA_ERROR = 46001;

    final int http;
    final int code;

    Fail(int http, int code, String message) {
        super(message);
        this.http = http;
        this.code = code;
    }

    static Fail bad(int code, String message) {
        return new Fail(400, code, message);
    }

    static Fail forbidden(int code, String message) {
        return new Fail(403, code, message);
    }

    static Fail notFound(String what) {
        return new Fail(404, DATA_ERROR, what + " not found");
    }
}
