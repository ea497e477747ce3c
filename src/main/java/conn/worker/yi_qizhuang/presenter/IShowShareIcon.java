package conn.worker.yi_qizhuang.presenter;

/**
 * Callback that shows or hides the share icon according to login state.
 */
public interface IShowShareIcon {

    public void show(boolean isLogin);

}
