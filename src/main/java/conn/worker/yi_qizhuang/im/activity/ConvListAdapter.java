/*
 * Lists the current IM user's conversations of one type, single or group, chosen at construction.
 * reload() rebuilds the list from JMessageClient's full conversation list and returns the unread
 * total, which both conversation fragments call on every refresh and pass on to the main page.
 * Each row shows the title, the text of the latest message and a capped unread badge.
 */
package conn.worker.yi_qizhuang.im.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import conn.worker.yi_qizhuang.R;

/**
 * 会话列表（单聊或群聊）：标题、最后一条消息、未读数。
 */
class ConvListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ConversationType mType;
    /**
     * Filled only by reload(); positions here are what getItem hands to the fragments' click
     * handlers.
     */
    private List<Conversation> mData = new ArrayList<Conversation>();

    ConvListAdapter(Context context, ConversationType type) {
        mInflater = LayoutInflater.from(context);
        mType = type;
    }

    /**
     * 重新读取当前IM用户的该类会话，返回它们的未读总数
     */
    int reload() {
        // Clearing first makes each reload a full rebuild, so a conversation deleted since the
        // last call disappears.
        mData.clear();
        int unread = 0;
        List<Conversation> all = JMessageClient.getConversationList();
        // A null list leaves the adapter empty and the returned total at 0.
        if (all != null) {
            for (Conversation c : all) {
                if (c.getType() == mType) {
                    mData.add(c);
                    unread += c.getUnReadMsgCnt();
                }
            }
        }
        notifyDataSetChanged();
        return unread;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Conversation getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_conv_list, parent, false);
        }
        Conversation conv = mData.get(position);
        ((TextView) convertView.findViewById(R.id.conv_item_title)).setText(conv.getTitle());
        Message last = conv.getLatestMessage();
        String text = "";
        if (last != null) {
            // A non-text latest message shows a placeholder, and a conversation with no messages
            // shows an empty line.
            text = last.getContent() instanceof TextContent ? ((TextContent) last.getContent()).getText() : "[消息]";
        }
        ((TextView) convertView.findViewById(R.id.conv_item_msg)).setText(text);
        TextView unread = (TextView) convertView.findViewById(R.id.conv_item_unread);
        int n = conv.getUnReadMsgCnt();
        unread.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        // The badge caps at "99+": 120 unread shows "99+", 7 shows "7", and 0 hides the badge.
        unread.setText(n > 99 ? "99+" : String.valueOf(n));
        return convertView;
    }
}
