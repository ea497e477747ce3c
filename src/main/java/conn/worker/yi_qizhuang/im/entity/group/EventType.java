/*
 * Lists the conversation event kinds, from conversation creation and deletion to drafts and friend
 * requests.
 */
package conn.worker.yi_qizhuang.im.entity.group;

public enum EventType {
    /**
     * 创建
     */
    createConversation,
    /**
     * 删除
     */
    deleteConversation,
    /**
     * 草稿
     */
    draft,
    /**
     * 添加好友
     */
    addFriend
}
