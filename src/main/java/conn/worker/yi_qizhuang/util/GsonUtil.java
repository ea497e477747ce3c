/*
 * Shares one Gson instance, created when the class loads, with every caller of getInstance.
 */
package conn.worker.yi_qizhuang.util;

import com.google.gson.Gson;

/**
 * GsonUtil
 * 单例
 */

public class GsonUtil {
    private static Gson mGson = new Gson();

    public static Gson getInstance() {
        return mGson;
    }
}
