// Stands in for the JMessage SDK (cn.jpush.im.api.BasicCallback): the result of an IM call.
package cn.jpush.im.api;

public abstract class BasicCallback {

    /**
     * @param responseCode 0 on success, otherwise the error code
     */
    public abstract void gotResult(int responseCode, String responseMessage);
}
