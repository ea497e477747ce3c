/*
 * Group-chat tab showing the group conversations through a ConversationGroupListView whose list
 * has a header row at position 0. refresh() reloads the adapter and posts the unread total as
 * UpdateUnreadMsgNumChat. It runs when the view is built, after a deletion, on
 * UpdateMsgCenterEvent, on any JMessage MessageEvent, and on the "setGroupList" broadcast. The bus
 * and broadcast registrations made in onCreate are undone in onDestroy.
 */
package conn.worker.yi_qizhuang.im.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.MainownerApplication;
import conn.worker.yi_qizhuang.im.chatting.ChatActivity;
import conn.worker.yi_qizhuang.im.entity.Event;
import conn.worker.yi_qizhuang.im.view.ConversationGroupListView;
import conn.worker.yi_qizhuang.view.DeleteConConfirmDialog;
import de.greenrobot.event.EventBus;

/**
 * 群聊页：群聊会话列表。主页显示本页前发广播 "setGroupList"，本页随之刷新。
 * 群聊的未读总数通过 Event.UpdateUnreadMsgNumChat 交给主页显示在底部菜单上。
 */
public class ConversationListFragmentForGroup extends Fragment {

    /**
     * The receiver only accepts senders that hold MainownerApplication.BROADCAST_PERMISSION.
     */
    private static final String ACTION_SET_GROUP_LIST = "setGroupList";

    private ConvListAdapter mAdapter;

    /**
     * Any matching broadcast just refreshes; the intent's extras are not read.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        JMessageClient.registerEventReceiver(this);
        getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_SET_GROUP_LIST), MainownerApplication.BROADCAST_PERMISSION, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_conv_list_group, container, false);
        ConversationGroupListView groupListView = new ConversationGroupListView(root, getActivity());
        groupListView.initModule();
        mAdapter = new ConvListAdapter(getActivity(), ConversationType.group);
        groupListView.setConvListAdapter(mAdapter);
        // 列表头（网络提示）占第0项
        groupListView.setItemListeners(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra(ChatActivity.EXTRA_CONV_TITLE, ChatActivity.GROUP_MARK);
                // Adapter positions are one less than list positions, so list position 3 is
                // adapter item 2. A group target id is a numeric string parsed into the long group
                // id, and GROUP_MARK tells ChatActivity to open a group chat.
                intent.putExtra(ChatActivity.EXTRA_GROUP_ID, Long.parseLong(mAdapter.getItem(position - 1).getTargetId()));
                startActivity(intent);
            }
        });
        groupListView.setLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 1) {
                    // Returning false leaves a long press on the header unconsumed.
                    return false;
                }
                final Conversation conv = mAdapter.getItem(position - 1);
                new DeleteConConfirmDialog(getActivity(), null, "删除群聊“" + conv.getTitle() + "”的会话？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Group conversations are deleted by their numeric id, while
                                // single ones are deleted by account name.
                                JMessageClient.deleteGroupConversation(Long.parseLong(conv.getTargetId()));
                                refresh();
                            }
                        }, null).show();
                return true;
            }
        });
        refresh();
        return root;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /** 主页要求刷新未读数（de.greenrobot EventBus） */
    public void onEventMainThread(Event.UpdateMsgCenterEvent event) {
        refresh();
    }

    /** 收到IM消息（JMessage） */
    public void onEventMainThread(MessageEvent event) {
        refresh();
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        // A separate event type from the single-chat one, so the main page can keep the two counts
        // apart.
        EventBus.getDefault().post(new Event.UpdateUnreadMsgNumChat(mAdapter.reload()));
    }
}
