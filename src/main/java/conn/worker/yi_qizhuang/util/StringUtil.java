/*
 * Compares dotted version strings part by part as integers to decide whether an offered version is
 * newer than the current one.
 */
package conn.worker.yi_qizhuang.util;

import android.text.TextUtils;

public class StringUtil {

    /**
     * Returns true only when newV is numerically greater: leading parts decide first, so "1.2.10"
     * vs "1.3" is true at the second part; on a tie, extra trailing parts in newV count only if
     * not "0", so "1.2" vs "1.2.0" is false and "1.2" vs "1.2.1" is true. Empty or equal strings
     * give false, and a non-numeric part makes Integer.valueOf throw NumberFormatException.
     */
    public static boolean isNewVersion(String curV,String newV){
        if(!TextUtils.isEmpty(curV) && !TextUtils.isEmpty(newV) &&!TextUtils.equals(curV,newV)) {
            String curVArray[] = curV.split("\\.");
            String newVArray[] = newV.split("\\.");
            int lenth = Math.min(curVArray.length,newVArray.length);
            for(int index = 0; index < lenth; index++ ) {
                int c = Integer.valueOf(curVArray[index]);
                int n = Integer.valueOf(newVArray[index]);
                if (c < n) {
                    return true;
                } else if (c > n) {
                    return false;
                }
            }
            //检测新版本号是否更长
            if(newVArray.length > curVArray.length){
                for(int index = curVArray.length; index < newVArray.length; index++) {
                    //检测后续版本号是否都是0
                    if (!TextUtils.equals(newVArray[index],"0")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
