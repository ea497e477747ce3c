/*
 * Sorts objects by the last-modified time of the file named by their string form, newest first,
 * with nulls last.
 */
package conn.worker.yi_qizhuang.im.tools;

import java.io.File;
import java.util.Comparator;

public class SortPictureList implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        // Starts at -1, so the case where o's file is newer keeps this value.
        int ret=-1;
        String fileo,filet;
        if(o==null&&t1!=null){
            ret=1;
        }else if(o!=null&&t1==null){
            ret=-1;
        }else if(o==null&&t1==null){
            ret=0;
        }else{
            fileo=o.toString();
            filet=t1.toString();
            File f_o=new File(fileo);
            File f_t1=new File(filet);
            // Example: times 100 and 200 give 1, putting the newer second file first; a missing
            // file reads as 0 and so sorts after existing ones.
            if(f_o.lastModified()<f_t1.lastModified()){
                ret=1;
            }else if(f_o.lastModified()==f_t1.lastModified()){
                ret=0;
            }
        }
        return ret;
    }
}
