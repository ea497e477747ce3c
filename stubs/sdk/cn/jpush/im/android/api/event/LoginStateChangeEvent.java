// Stands in for the JMessage SDK (cn.jpush.im.android.api.event.LoginStateChangeEvent): posted to
// the registered receivers when the server ends the current login (IMServer.kickOff).
package cn.jpush.im.android.api.event;

public class LoginStateChangeEvent {

    public enum Reason {
        /** the account logged in on another device */
        user_logout,
        /** the account's password was changed */
        user_password_change
    }

    private final Reason reason;

    public LoginStateChangeEvent(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
