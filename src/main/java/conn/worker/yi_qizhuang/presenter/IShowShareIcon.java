package conn.worker.yi_qizhuang.presenter;

/**
 * Callback that shows the share icon once a page has set up a share.
 */
public interface IShowShareIcon {

    public void show(boolean show);

}
