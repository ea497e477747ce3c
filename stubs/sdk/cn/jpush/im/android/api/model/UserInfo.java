// Stands in for the JMessage SDK (cn.jpush.im.android.api.model.UserInfo): an IM account, as the
// in-memory server (cn.jpush.im.android.api.IMServer) knows it.
package cn.jpush.im.android.api.model;

public class UserInfo {

    private final String userName;

    /** Stand-in internal: made by IMServer for each account. */
    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
