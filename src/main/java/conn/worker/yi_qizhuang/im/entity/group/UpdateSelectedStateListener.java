/*
 * Callback told when a media file is selected or deselected, with its duration and kind.
 */
package conn.worker.yi_qizhuang.im.entity.group;

public interface UpdateSelectedStateListener {
    void onSelected(String path, long duration, FileType type);//选中

    void onUnselected(String path, long duration, FileType type);//未选中
}
