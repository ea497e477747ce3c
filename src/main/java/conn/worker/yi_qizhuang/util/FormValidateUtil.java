/*
 * Checks login and registration form input and reports the first problem found as an integer state
 * code, which getDesc turns into a user-facing message by indexing STATE_STRINGS. Each validate
 * method walks a fixed chain of checks and stops at the first one that fails, so the order of the
 * branches decides which message the user sees. The account must pass isPhone, an 11-digit mobile
 * number pattern, once it is known to be non-empty.
 */
package conn.worker.yi_qizhuang.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FormValidateUtil
 * Form提交的信息验证
 * （登录、注册）
 */

public class FormValidateUtil {

    /**
     * State codes double as indexes into STATE_STRINGS, so each constant must equal the position
     * of its message; a new code needs its message appended at the same index.
     */
    public static final int STATE_CODE_OK = 0;
    public static final int STATE_CODE_ACCOUNT_EMPTY = 1;
    public static final int STATE_CODE_ACCOUNT_INVALIDE = 2;
    public static final int STATE_CODE_PASSWORD_EMPTY = 3;
    public static final int STATE_CODE_PASSWORD_INVALIDE = 4;
    public static final int STATE_CODE_CODE_EMPTY = 5;
    public static final int STATE_CODE_CODE_INVALIDE = 6;
    public static final int STATE_CODE_NICKNAME_EMPTY = 7;
    public static final int STATE_CODE_NICKNAME_INVALIDE = 8;
    public static final String[] STATE_STRINGS = {
            "数据正确",
            "账号不能为空",
            "账号格式不正确",
            "密码不能为空",
            "密码格式不正确",
            "验证码不能为空",
            "验证码格式不正确",
            "昵称不能为空",
            "昵称格式不正确",
    };


    /**
     * Returns "" for any code outside 0..STATE_STRINGS.length-1 instead of throwing, e.g.
     * getDesc(2) gives the account-format message while getDesc(9) or getDesc(-1) gives "".
     */
    public static String getDesc(int code) {
        if (code < 0 || code > STATE_STRINGS.length - 1) return "";
        return STATE_STRINGS[code];
    }

    /**
     * Returns STATE_CODE_OK (0) when nothing fails, otherwise the code of the first failing check;
     * an empty account with an empty password gives STATE_CODE_ACCOUNT_EMPTY because the account
     * is checked first.
     */
    public static int validateLoginData(String account, String password) {
        int code = STATE_CODE_OK;
        if (TextUtils.isEmpty(account)) {
            code = STATE_CODE_ACCOUNT_EMPTY;
        } else if (TextUtils.isEmpty(password)) {
            code = STATE_CODE_PASSWORD_EMPTY;
        } else if (!isPhone(account)) {
            code = STATE_CODE_ACCOUNT_INVALIDE;  //账号格式不正确
        } else if (TextUtils.isEmpty(password)) {
            code = STATE_CODE_PASSWORD_INVALIDE;
        }
        return code;
    }

    /**
     * Runs the same chain as validateLoginData, then checks the verification code and the nickname
     * for emptiness in that order; a valid phone and password with an empty code and an empty
     * nickname returns STATE_CODE_CODE_EMPTY.
     */
    public static int validateRegisterData(String account, String password,String verificationcode,String nickName) {
        int code = STATE_CODE_OK;
        if (TextUtils.isEmpty(account)) {
            code = STATE_CODE_ACCOUNT_EMPTY;
        } else if (TextUtils.isEmpty(password)) {
            code = STATE_CODE_PASSWORD_EMPTY;
        } else if (!isPhone(account)) {
            code = STATE_CODE_ACCOUNT_INVALIDE;  //账号格式不正确
        } else if (TextUtils.isEmpty(password)) {
            code = STATE_CODE_PASSWORD_INVALIDE;
        } else if (TextUtils.isEmpty(verificationcode)) {
            code = STATE_CODE_CODE_EMPTY;
        } else if (TextUtils.isEmpty(verificationcode)) {
            code = STATE_CODE_CODE_INVALIDE;
        } else if (TextUtils.isEmpty(nickName)) {
            code = STATE_CODE_NICKNAME_EMPTY;
        } else if (TextUtils.isEmpty(nickName)) {
           code = STATE_CODE_NICKNAME_INVALIDE;
        }
        return code;
    }

    // 验证电话号码
    public static boolean isPhone(CharSequence inputText) {
        // Accepts exactly 11 digits starting 13x, 15x (4 excluded), 16x, 17x, 18x or 19x; e.g.
        // "13812345678" matches, "14812345678" does not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(16[0-9])|" +
                "(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }
}
