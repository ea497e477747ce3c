package conn.worker.yi_qizhuang.im.entity;

/**
 * The app's own IM-related events; they go over de.greenrobot's EventBus.getDefault(), not over
 * the JMessage receivers.
 */
public class Event {

    /** 请求刷新消息中心（未读数） */
    public static class UpdateMsgCenterEvent {
    }

    /** 点击消息中心的一行：1 订单，2 预约，3 项目，4 系统 */
    public static class ClickMsgCenterItemEvent {
        /**
         * Ranges from 1 to 4, as posted by ConversationListFragment's message-centre rows.
         */
        private int itemIndex;

        public ClickMsgCenterItemEvent(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }

    /** 消息页（单聊）的未读数 */
    public static class UpdateUnreadMsgNum {
        /**
         * The sum of unread counts over single chats, from ConvListAdapter.reload().
         */
        private int unreadNumber;

        public UpdateUnreadMsgNum(int unreadNumber) {
            this.unreadNumber = unreadNumber;
        }

        public int getUnreadNumber() {
            return unreadNumber;
        }
    }

    /** 群聊的未读数 */
    public static class UpdateUnreadMsgNumChat {
        /**
         * The sum of unread counts over group chats, from ConvListAdapter.reload().
         */
        private int unreadNumber;

        public UpdateUnreadMsgNumChat(int unreadNumber) {
            this.unreadNumber = unreadNumber;
        }

        public int getUnreadNumber() {
            return unreadNumber;
        }
    }
}
