/*
 * Shows or hides the soft keyboard for an activity through the system InputMethodManager.
 */
package conn.worker.yi_qizhuang.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

    /**
     * 开启或关闭输入法
     * @param act
     * @param isShow
     * @param inputView
     */
    public static void showSoftInputFrame(Activity act, boolean isShow, View inputView){
        InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(isShow){
            inputManager.showSoftInput(inputView, 0);
        }else{
            try {
                // Hiding uses the window token of whichever view currently has focus, not
                // inputView; with no focused view getCurrentFocus returns null, and the resulting
                // exception is only logged, so the call does nothing.
                inputManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (Exception e){
                Log.d("InputMethodUtil",e.toString());
            }

        }

    }

}
