/*
 * Lists media file kinds and maps an ordinal back to its constant.
 */
package conn.worker.yi_qizhuang.im.entity.group;

public enum FileType {
    image,
    audio,
    video,
    document,
    other;

    public static FileType getFileTypeByOrdinal(int ordinal) {
        for (FileType fileType : FileType.values()) {
            if (fileType.ordinal() == ordinal)
                return fileType;
        }
        // Any ordinal outside 0 to 4, such as -1 or 5, falls back to image.
        return image;
    }
}
