/*
 * Wraps a conversation ListView found inside a given fragment view, adds a header row holding a
 * network-disconnected notice, and passes an adapter and click listeners on to the list.
 * initModule must run before any other method, since it looks up the list and inflates the header
 * that the setters and the show and dismiss methods use.
 */
package conn.worker.yi_qizhuang.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import conn.worker.yi_qizhuang.R;

public class ConversationGroupListView {
    private Context mContext;
    private ListView mConvListView = null;
    private View mConvListFragment;
    private LinearLayout mHeader;

    public ConversationGroupListView(View convlistFragment, Context context) {

        mConvListFragment = convlistFragment;
        mContext = context;
    }

    public void initModule() {

        mConvListView = (ListView) mConvListFragment.findViewById(R.id.conv_list_view_group);

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing the list as parent with attachToRoot false gives the header the right layout
        // params without attaching it; addHeaderView does the attaching.
        mHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_group_view, mConvListView, false);

        // The header takes position 0, so positions given to the item click listeners count it;
        // older platforms also need headers added before setAdapter.
        mConvListView.addHeaderView(mHeader);
    }

    public void setConvListAdapter(ListAdapter adapter) {
        mConvListView.setAdapter(adapter);
    }

    public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
        mConvListView.setOnItemClickListener(onClickListener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        mConvListView.setOnItemLongClickListener(longClickListener);
    }

    public void showHeaderView() {
        // Only the notice views change; the header row itself stays in the list either way.
        mHeader.findViewById(R.id.network_disconnected_group_iv).setVisibility(View.VISIBLE);
        mHeader.findViewById(R.id.check_network_group_hit).setVisibility(View.VISIBLE);
    }

    public void dismissHeaderView() {
        // GONE rather than INVISIBLE, so the hidden notice takes no space in the header.
        mHeader.findViewById(R.id.network_disconnected_group_iv).setVisibility(View.GONE);
        mHeader.findViewById(R.id.check_network_group_hit).setVisibility(View.GONE);
    }

}
