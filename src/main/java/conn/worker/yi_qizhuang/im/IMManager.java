/*
 * Wraps the JMessage client: login, logout, handling of a lost session, and opening a chat. One
 * shared instance holds the application context and at most one offline dialog. A lost session
 * ends either in a new login or in signOut, which clears the user, opens the login page and
 * finishes the tracked screens.
 */
package conn.worker.yi_qizhuang.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.api.BasicCallback;
import conn.worker.yi_qizhuang.activity.ActivityManager;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;
import conn.worker.yi_qizhuang.im.chatting.ChatActivity;
import conn.worker.yi_qizhuang.im.view.OfflineDialog;
import conn.worker.yi_qizhuang.module.User;

/**
 * 极光IM的入口：登录、登出、被踢下线的处理、打开单聊。
 */
public class IMManager {

    // IM 账号 = 前缀 + personId，工人端的前缀是 "timon"
    private static final String WORKER_PREFIX = "timon";
    /**
     * Every account logs in with this same constant.
     */
    private static final String IM_PASSWORD = "IM_PASSWORD_PLACEHOLDER";

    private static IMManager mIMManager;
    private Context mContext;
    private OfflineDialog mOfflineDialog;

    private IMManager(Context context) {
        // Keeps the application context, not the caller's activity, so the shared instance can
        // outlive any one screen.
        mContext = context.getApplicationContext();
    }

    public static synchronized IMManager getInstance(Context context) {
        // Activities of one process share one application context and so one instance; a new
        // instance, which also forgets any dialog, is made only when that context changes.
        if (mIMManager == null || mIMManager.mContext != context.getApplicationContext()) {
            mIMManager = new IMManager(context);
        }
        return mIMManager;
    }

    public interface LoginStateListener {
        void onLoginOK();

        void onLoginError();
    }

    /**
     * 登录IM，结果在主线程回调（JMessage 在主线程回调 BasicCallback）
     */
    public void login(String personId, final LoginStateListener listener) {
        // For example, personId "42" logs in as "timon42".
        JMessageClient.login(WORKER_PREFIX + personId, IM_PASSWORD, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (listener == null) {
                    return;
                }
                // Zero is success; every other code goes to onLoginError.
                if (responseCode == 0) {
                    listener.onLoginOK();
                } else {
                    listener.onLoginError();
                }
            }
        });
    }

    public void logout() {
        JMessageClient.logout();
    }

    /**
     * IM 登录状态变化。在其他设备登录：提示框，确定重新登录，取消退出到登录页；
     * 密码被改或账号被删除时，用固定密码重新登录没有意义，直接退出到登录页。
     */
    public void processLoginStateChange(final Activity activity, LoginStateChangeEvent event) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Every reason except user_logout, not only the two named above, signs out at once with no
        // dialog.
        if (event.getReason() != LoginStateChangeEvent.Reason.user_logout) {
            signOut(activity);
            return;
        }
        // 每个注册了IM事件的页面都会收到这个事件，只弹一个框
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            return;
        }
        mOfflineDialog = new OfflineDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOfflineDialog.dismiss();
                // Cleared so that a later state event can open a fresh dialog.
                mOfflineDialog = null;
                login(User.getInstance().getPersonId(), new LoginStateListener() {
                    // A successful re-login needs no action; the user stays on the current screen.
                    @Override
                    public void onLoginOK() {
                    }

                    @Override
                    public void onLoginError() {
                        signOut(activity);
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOfflineDialog.dismiss();
                mOfflineDialog = null;
                signOut(activity);
            }
        });
        // Back cannot close it, so the user must press one of the two buttons, and each button
        // clears the field.
        mOfflineDialog.setCancelable(false);
        mOfflineDialog.show();
    }

    /* 退出登录，回到登录页 */
    private void signOut(Activity activity) {
        User.getInstance().logout();
        // startActivity only queues the launch, so the login page is created after exitApp has
        // finished the tracked screens and is not among them.
        activity.startActivity(new Intent(activity, LoginPageWithWX.class));
        ActivityManager.getActivityManager().exitApp(activity);
    }

    /**
     * 打开与某人的单聊。IM 账号规则只知道工人（worker）的 "timon"+personId；
     * 其他类型（owner、merchant 等）暂定为 plUser+personId。
     */
    public void startAConversation(String personId, String plUser) {
        // For example, ("7", "owner") gives "owner7" and ("7", "worker") gives "timon7".
        String userName = ("worker".equals(plUser) ? WORKER_PREFIX : plUser) + personId;
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_TARGET_ID, userName);
        // Needed because the start goes through the application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
