/*
 * Exposes one custom permission name as a string constant, grouped under a nested permission
 * class.
 */
package conn.worker.yi_qizhuang;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "conn.worker.yi_qizhuang.permission.JPUSH_MESSAGE";
    }
}
