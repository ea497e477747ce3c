/*
 * Lifecycle contract with resume, pause and destroy hooks for a presenter.
 */
package conn.worker.yi_qizhuang.presenter;

public interface Presenter {
    
    public void resume();
    public void pause();
    public void destroy();
    
}
