/*
 * Turns the Throwable from a failed request into user-facing text, in two variants: showError
 * shows it as a toast and describeError returns it. Both test the exception type in the same
 * order. Timeouts come first. Then come three network-failure types that share one string. Last
 * comes HttpStatusException, whose message is parsed as a JSON body into RespErrorBean with the
 * shared Gson, and its status code picks a string from ResourceFormatter. A few codes use fixed
 * literals instead. The two code tables overlap but differ, so a code has to be added to each
 * method that should handle it.
 */
package app.net.api;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.login.data.RespErrorBean;

import app.net.api.exception.HttpStatusException;
import app.util.JsonUtil;
import app.util.LogPrinter;
import app.util.ResourceFormatter;
import app.util.ToastUtil;

import kotlin.jvm.internal.Intrinsics;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class ErrorMessages {
    /**
     * Shared instance. The class has no other fields, so no state is kept between calls.
     */
    public static final ErrorMessages instance = new ErrorMessages();

    /**
     * Shows at most one toast per call. Nothing is shown when the result is null or empty, or when
     * an HttpStatusException has an empty body.
     */
    public final void showError(Throwable throwable) {
        String message;
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        // Printed for every throwable, including ones that end up showing no toast.
        throwable.printStackTrace();
        if (throwable instanceof SocketTimeoutException) {
            message = ResourceFormatter.instance.getString(R.string.error_socket_timeout);
        } else {
            // UnknownHostException, NetworkErrorException and ConnectException all give the same
            // network-failure string.
            if (throwable instanceof UnknownHostException) {
                message = ResourceFormatter.instance.getString(R.string.login_error_network_fail);
            } else if (throwable instanceof NetworkErrorException) {
                message = ResourceFormatter.instance.getString(R.string.login_error_network_fail);
            } else if (throwable instanceof ConnectException) {
                message = ResourceFormatter.instance.getString(R.string.login_error_network_fail);
            } else if (throwable instanceof HttpStatusException) {
                // For HttpStatusException the message is the raw response body set by
                // SessionInterceptor. A null or empty body returns early below.
                CharSequence body = throwable.getMessage();
                if (!(body == null || body.length() == 0)) {
                    try {
                        // Any exception from parsing, or from reading the parsed bean, lands in
                        // the catch below and suppresses the toast.
                        RespErrorBean errorBean = JsonUtil.INSTANCE.getGson().fromJson(throwable.getMessage(), RespErrorBean.class);
                        switch (errorBean.getStatus_code()) {
                            case 10002:
                                message = ResourceFormatter.instance.getString(R.string.txt_device_offline);
                                break;
                            // 10004 falls through to 10005 and shows the same string.
                            case 10004:
                            case 10005:
                                message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10005);
                                break;
                            case 10006:
                                message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10006);
                                break;
                            case 10008:
                                message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10008);
                                break;
                            case 10009:
                                message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10009);
                                break;
                            case 10010:
                                message = ResourceFormatter.instance.getString(R.string.device_busy);
                                break;
                            case 20107:
                                message = ResourceFormatter.instance.getString(R.string.goods_invaild_desc);
                                break;
                            case 20112:
                                message = ResourceFormatter.instance.getString(R.string.iccid_NonExistent);
                                break;
                            case 40001:
                                message = ResourceFormatter.instance.getString(R.string.account_no_exist);
                                break;
                            case 40002:
                                message = ResourceFormatter.instance.getString(R.string.password_error);
                                break;
                            case 40003: {
                                // The count is pulled from the server's message by extractNumber.
                                // When that returns null, "1" is used, so a message yielding 5
                                // fills the template with "5".
                                String number = LogPrinter.instance.extractNumber(errorBean.getMessage());
                                String count = number == null ? "1" : number;
                                message = ResourceFormatter.instance.getFormattedString(R.string.http_error_Too_Many, count);
                                break;
                            }
                            case 40021:
                                message = ResourceFormatter.instance.getString(R.string.Verification_code_error);
                                break;
                            case 40022:
                                message = ResourceFormatter.instance.getString(R.string.Verification_code_timeout);
                                break;
                            case 40101:
                                message = ResourceFormatter.instance.getString(R.string.iccid_NonExistent);
                                break;
                            case 40102:
                                message = ResourceFormatter.instance.getString(R.string.iccid_Mismatch);
                                break;
                            case 40311:
                                message = ResourceFormatter.instance.getString(R.string.Illegal_nickname);
                                break;
                            case 40501:
                                // Fixed literal rather than a string resource, so it does not
                                // follow the app's language setting.
                                message = "不是拥有者";
                                break;
                            case 40507:
                                message = "设备已授权";
                                break;
                            case 40508:
                                message = ResourceFormatter.instance.getString(R.string.logout_account_txt);
                                break;
                            case 40603:
                                message = ResourceFormatter.instance.getString(R.string.sub_account_already_exist);
                                break;
                            case 40801:
                                message = ResourceFormatter.instance.getString(R.string.exited_farm_name);
                                break;
                            case 40805:
                                // Also a fixed literal; describeError uses the same text for
                                // 40805.
                                message = "执行中，请至农场界面刷新后再操作";
                                break;
                            case 41111:
                                message = ResourceFormatter.instance.getString(R.string.Permission_expired);
                                break;
                            case 46001:
                                message = ResourceFormatter.instance.getString(R.string.data_error);
                                break;
                            default:
                                // Unmapped codes show the server's own message. If that is null or
                                // empty, the check at the end suppresses the toast.
                                message = errorBean.getMessage();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure ends with no toast instead of an error.
                        message = null;
                    }
                } else {
                    // Empty or null body: return at once, showing no toast.
                    return;
                }
            } else {
                // Any other type gives no toast. This includes the plain IOException the session
                // interceptor throws when re-login leaves no session, since it matches none of the
                // subclasses tested above.
                message = null;
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so every path above that left no text ends
        // here without a toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.INSTANCE.showToast(message, false);
        }
    }

    /**
     * Same classification as showError, but the text is returned rather than shown. An unhandled
     * type or an empty body gives an empty string instead of returning early.
     */
    public final String describeError(Throwable throwable) {
        String message;
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        throwable.printStackTrace();
        if (throwable instanceof SocketTimeoutException) {
            message = ResourceFormatter.instance.getString(R.string.error_socket_timeout);
        } else if (throwable instanceof UnknownHostException) {
            message = ResourceFormatter.instance.getString(R.string.login_error_network_fail);
        } else if (throwable instanceof NetworkErrorException) {
            message = ResourceFormatter.instance.getString(R.string.login_error_network_fail);
        } else if (throwable instanceof ConnectException) {
            message = ResourceFormatter.instance.getString(R.string.login_error_network_fail);
        } else if (throwable instanceof HttpStatusException) {
            CharSequence body = throwable.getMessage();
            if (body != null && body.length() != 0) {
                try {
                    RespErrorBean errorBean = JsonUtil.INSTANCE.getGson().fromJson(throwable.getMessage(), RespErrorBean.class);
                    // This table adds 10007, 40004, 40016, 40017, 40601 and 40602. It omits
                    // several codes that showError maps, such as 40002, 40003, 40021 and 40101.
                    switch (errorBean.getStatus_code()) {
                        case 10002:
                            message = ResourceFormatter.instance.getString(R.string.txt_device_offline);
                            break;
                        case 10004:
                        case 10005:
                            message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10005);
                            break;
                        case 10006:
                            message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10006);
                            break;
                        case 10007:
                            message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10007);
                            break;
                        case 10008:
                            message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10008);
                            break;
                        case 10009:
                            message = ResourceFormatter.instance.getString(R.string.extend_module_add_fail_10009);
                            break;
                        case 10010:
                            message = ResourceFormatter.instance.getString(R.string.device_busy);
                            break;
                        case 20107:
                            message = ResourceFormatter.instance.getString(R.string.goods_invaild_desc);
                            break;
                        case 40001:
                            message = ResourceFormatter.instance.getString(R.string.account_no_exist);
                            break;
                        case 40004:
                            message = ResourceFormatter.instance.getString(R.string.account_format_error);
                            break;
                        case 40016:
                            message = ResourceFormatter.instance.getString(R.string.account_no_API_permission);
                            break;
                        case 40017:
                            message = ResourceFormatter.instance.getString(R.string.account_type_err);
                            break;
                        case 40508:
                            message = ResourceFormatter.instance.getString(R.string.logout_account_txt);
                            break;
                        case 40601:
                            message = ResourceFormatter.instance.getString(R.string.account_cannot_same);
                            break;
                        case 40602:
                            message = ResourceFormatter.instance.getString(R.string.auth_number_exceed_limit);
                            break;
                        case 40805:
                            message = "执行中，请至农场界面刷新后再操作";
                            break;
                        case 46001:
                            message = ResourceFormatter.instance.getString(R.string.data_error);
                            break;
                        default:
                            // Unknown codes return a fixed literal with the code in square
                            // brackets, so status 12345 ends in "[12345]". Unlike showError, the
                            // server's message is not used.
                            message = "未知错误[" + errorBean.getStatus_code() + ']';
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure returns a fixed literal instead of null.
                    message = "解析出错";
                }
            } else {
                // Empty or null body gives an empty string.
                message = "";
            }
        } else {
            // Other throwable types also give an empty string.
            message = "";
        }
        return message;
    }
}
