/*
 * Text-only chat screen for one single or group conversation. onCreate resolves the conversation
 * from the intent extras and creates it locally when JMessage has none. If neither id is usable it
 * finishes at once; otherwise it loads up to PAGE_SIZE latest messages oldest first and registers
 * for JMessage events. While the screen is resumed the conversation is entered with JMessage, and
 * on pause it is exited and its unread count reset. Sent messages and this conversation's incoming
 * messages are appended to one list, which the inner adapter draws with sent ones on the right.
 */
package conn.worker.yi_qizhuang.im.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.im.activity.BaseActivity;

/**
 * 聊天页（只有文字消息）。
 * 群聊：extra "conv_title" 为 "88888"（群聊标记，不是标题）且 "groupId" 为群号（long）；
 * 单聊：extra "targetId" 为对方的IM账号。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_CONV_TITLE = "conv_title";
    public static final String EXTRA_GROUP_ID = "groupId";
    /**
     * Compared against the conv_title extra to select group mode; the group fragment, the
     * notification receiver and onBackPressed all pass it.
     */
    public static final String GROUP_MARK = "88888";
    // 一次显示的历史消息条数
    private static final int PAGE_SIZE = 100;

    /**
     * Null only when onCreate finished early; the lifecycle methods check for that before using
     * it.
     */
    private Conversation mConv;
    private boolean mIsGroup;
    /**
     * Kept oldest first, so the last index holds the newest message.
     */
    private List<Message> mMessages = new ArrayList<Message>();
    private MsgAdapter mAdapter;
    private ListView mListView;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other value, including a missing extra, selects single chat.
        mIsGroup = GROUP_MARK.equals(getIntent().getStringExtra(EXTRA_CONV_TITLE));
        if (mIsGroup) {
            // 0 is the default for a missing extra and is treated as no group.
            long groupId = getIntent().getLongExtra(EXTRA_GROUP_ID, 0);
            if (groupId != 0) {
                mConv = JMessageClient.getGroupConversation(groupId);
                if (mConv == null) {
                    mConv = Conversation.createGroupConversation(groupId);
                }
            }
        } else {
            String targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
            if (!TextUtils.isEmpty(targetId)) {
                mConv = JMessageClient.getSingleConversation(targetId);
                if (mConv == null) {
                    mConv = Conversation.createSingleConversation(targetId);
                }
            }
        }
        // Returning before registerEventReceiver also keeps onEventMainThread from ever running
        // with a null conversation.
        if (mConv == null) {
            // 未登录IM或没有聊天对象
            Toast.makeText(this, "无法打开聊天，请重新登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        ((TextView) findViewById(R.id.chat_title)).setText(mConv.getTitle());
        findViewById(R.id.chat_back).setOnClickListener(this);
        findViewById(R.id.chat_send).setOnClickListener(this);
        mInput = (EditText) findViewById(R.id.chat_input);
        mListView = (ListView) findViewById(R.id.chat_list_view);
        // getMessagesFromNewest returns newest first, and reversing gives oldest first: stored C,
        // B, A (C newest) show as A, B, C from top to bottom.
        mMessages.addAll(mConv.getMessagesFromNewest(0, PAGE_SIZE));
        Collections.reverse(mMessages);
        mAdapter = new MsgAdapter();
        mListView.setAdapter(mAdapter);
        // Jumps to the last index, the newest message, at the bottom.
        mListView.setSelection(mMessages.size() - 1);
        // Registered only after the adapter exists, because incoming events append through it.
        JMessageClient.registerEventReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mConv == null) {
            return;
        }
        if (mIsGroup) {
            // Group target ids are numeric strings and are parsed for the group call; the
            // conversation stays entered until onPause exits it.
            JMessageClient.enterGroupConversation(Long.parseLong(mConv.getTargetId()));
        } else {
            JMessageClient.enterSingleConversation(mConv.getTargetId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConv == null) {
            return;
        }
        // The exit pairs with the enter in onResume. Resetting the unread count here means
        // messages seen on screen no longer count when the list fragments next reload.
        JMessageClient.exitConversation();
        mConv.resetUnreadCount();
    }

    @Override
    protected void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                onBackPressed();
                break;
            case R.id.chat_send:
                sendText();
                break;
        }
    }

    private void sendText() {
        String text = mInput.getText().toString();
        // Whitespace-only input is ignored, but non-blank text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // No IM user info means no one is logged in to IM, so the send is refused with a hint.
        if (JMessageClient.getMyInfo() == null) {
            Toast.makeText(this, "发送失败，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Message msg = mConv.createSendTextMessage(text);
        JMessageClient.sendMessage(msg);
        mInput.setText("");
        // The message is shown at once, without waiting for the result of the send.
        append(msg);
    }

    private void append(Message msg) {
        mMessages.add(msg);
        mAdapter.notifyDataSetChanged();
        // Keeps the newest message in view after each append.
        mListView.setSelection(mMessages.size() - 1);
    }

    /** 收到消息，只显示属于本会话的 */
    public void onEventMainThread(MessageEvent event) {
        Message msg = event.getMessage();
        // Every incoming message reaches this method. The type is compared as well as the id, so a
        // single chat and a group with equal id strings are not mixed.
        if (msg.getTargetType() == mConv.getType() && msg.getTargetID().equals(mConv.getTargetId())) {
            append(msg);
        }
    }

    public void onEventMainThread(LoginStateChangeEvent event) {
        // Login state changes are passed to IMManager together with this activity.
        IMManager.getInstance(this).processLoginStateChange(this, event);
    }

    /** 从通知栏直接打开时，返回到主页（群聊则显示群聊页） */
    @Override
    public void onBackPressed() {
        // True only when no screen lies beneath this one in the task. Otherwise finish() alone
        // returns to the previous screen.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainNewActivity.class);
            if (mIsGroup) {
                intent.putExtra(EXTRA_CONV_TITLE, GROUP_MARK);
            }
            startActivity(intent);
        }
        finish();
    }

    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The message's own id keeps item ids stable as messages are appended.
            return mMessages.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_msg, parent, false);
            }
            Message msg = mMessages.get(position);
            boolean sent = msg.getDirect() == MessageDirect.send;
            ((LinearLayout) convertView).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
            TextView name = (TextView) convertView.findViewById(R.id.chat_item_name);
            TextView text = (TextView) convertView.findViewById(R.id.chat_item_text);
            // 单聊时对方的名字已在标题上
            name.setVisibility(!sent && mConv.getType() == ConversationType.group ? View.VISIBLE : View.GONE);
            // The name is set even when the row hides it.
            name.setText(msg.getFromUser().getUserName());
            text.setText(msg.getContent() instanceof TextContent ? ((TextContent) msg.getContent()).getText() : "[暂不支持的消息]");
            return convertView;
        }
    }
}
