// Stand-in for the JPush SDK's TagAliasCallback: the type of setAlias's callback (the app passes
// none, and the stand-in, with no server, never calls one).
package cn.jpush.android.api;

/**
 * Empty here, unlike the JPush SDK's interface, which declares gotResult(int, String,
 * Set<String>).
 */
public interface TagAliasCallback {
}
