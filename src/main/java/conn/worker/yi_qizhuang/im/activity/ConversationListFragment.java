/*
 * Message tab with four message-centre rows and the single-chat conversation list. The rows are
 * not handled here: each posts a ClickMsgCenterItemEvent with index 1 to 4 on the default
 * EventBus. refresh() reloads the adapter and reports the new unread total. It runs when the view
 * is built, after a deletion, when the main page posts UpdateMsgCenterEvent, and when JMessage
 * delivers a MessageEvent. The fragment registers with both buses in onCreate and unregisters in
 * onDestroy, so events can arrive before onCreateView has made the adapter.
 */
package conn.worker.yi_qizhuang.im.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.im.chatting.ChatActivity;
import conn.worker.yi_qizhuang.im.entity.Event;
import conn.worker.yi_qizhuang.view.DeleteConConfirmDialog;
import de.greenrobot.event.EventBus;

/**
 * 消息页：消息中心的四项（订单、预约、项目、系统，点击后由主页打开对应H5页）和单聊会话列表。
 * 单聊的未读总数通过 Event.UpdateUnreadMsgNum 交给主页显示在底部菜单上。
 */
public class ConversationListFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until onCreateView runs; refresh() checks it because bus events may arrive before the
     * view exists.
     */
    private ConvListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations last for the fragment's whole life, not only while its view is shown.
        EventBus.getDefault().register(this);
        JMessageClient.registerEventReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_conv_list, container, false);
        root.findViewById(R.id.msg_center_order).setOnClickListener(this);
        root.findViewById(R.id.msg_center_appoint).setOnClickListener(this);
        root.findViewById(R.id.msg_center_project).setOnClickListener(this);
        root.findViewById(R.id.msg_center_system).setOnClickListener(this);
        ListView listView = (ListView) root.findViewById(R.id.conv_list_view);
        // Only single-chat conversations appear here; group conversations belong to the group
        // fragment.
        mAdapter = new ConvListAdapter(getActivity(), ConversationType.single);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(root.findViewById(R.id.conv_list_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // Passes the other user's IM account; ChatActivity finds or creates the
                // conversation from this id.
                intent.putExtra(ChatActivity.EXTRA_TARGET_ID, mAdapter.getItem(position).getTargetId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Conversation conv = mAdapter.getItem(position);
                // Deletion runs only from the listener given to the dialog, and the refresh after
                // it drops the row and re-posts the unread total.
                new DeleteConConfirmDialog(getActivity(), null, "删除与" + conv.getTitle() + "的会话？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JMessageClient.deleteSingleConversation(conv.getTargetId());
                                refresh();
                            }
                        }, null).show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        // The first fill also sends the first unread count to the main page.
        refresh();
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_center_order:
                // Order is 1, appoint 2, project 3 and system 4, matching the indices the main
                // page reads from the event.
                EventBus.getDefault().post(new Event.ClickMsgCenterItemEvent(1));
                break;
            case R.id.msg_center_appoint:
                EventBus.getDefault().post(new Event.ClickMsgCenterItemEvent(2));
                break;
            case R.id.msg_center_project:
                EventBus.getDefault().post(new Event.ClickMsgCenterItemEvent(3));
                break;
            case R.id.msg_center_system:
                EventBus.getDefault().post(new Event.ClickMsgCenterItemEvent(4));
                break;
        }
    }

    /** 主页要求刷新未读数（de.greenrobot EventBus） */
    public void onEventMainThread(Event.UpdateMsgCenterEvent event) {
        refresh();
    }

    /** 收到IM消息（JMessage） */
    public void onEventMainThread(MessageEvent event) {
        // Any incoming message, in any conversation, triggers a full reload of the list.
        refresh();
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        // reload() refreshes the rows and returns the total for the badge, so the list and the
        // badge change together.
        EventBus.getDefault().post(new Event.UpdateUnreadMsgNum(mAdapter.reload()));
    }
}
