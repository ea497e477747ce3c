// Stands in for the JMessage SDK (cn.jpush.im.android.api.content.MessageContent): the body of a
// message. This stand-in carries text only (TextContent).
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
