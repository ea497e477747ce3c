package conn.worker.yi_qizhuang.activity;

/**
 * Callbacks UpdatePresenter uses to drive the update screen; UpdateActivity implements them.
 */
public interface UpdatePageView {
    /**
     * 设置进度值
     * @param value 进度
     */
    void setProgressValue(int value);

    /**
     * 显示下载页面
     */
    void showDownLoadView();

    /**
     * 显示强制跟新对话框
     */
    void showForceUpdateDialog();

    /**
     * 显示推广更新对话框
     */
    void showPromotionUpdateDialog();

    /**
     * 跳转到登录页
     */
    void gotoLoginPage();

    /**
     * 跳转到主页
     */
    void gotoMainPage();
}
