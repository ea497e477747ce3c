/*
 * Contract for setting up from a launch Intent and supplying a URL to load.
 */
package conn.worker.yi_qizhuang.presenter;

import android.content.Intent;

public interface MapInit {
    public void initData(Intent intent);
    public String getUrlToLoad();
}
