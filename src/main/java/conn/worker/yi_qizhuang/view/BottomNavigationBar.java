/*
 * Lays out BottomNavigationItem views in equal-width slots of a horizontal bar and tracks which
 * one is selected. Items are collected by addItem and only attached by initialBar, which also
 * gives each one its position index and the shared click callback. A tap comes back as that index
 * through iconClickListener into selecteItem, which first reports select, unselect or reselect
 * events to the listener and then updates item styling.
 */
package conn.worker.yi_qizhuang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import conn.worker.yi_qizhuang.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationBar extends LinearLayout {

    /**
     * -1 means nothing has been selected yet, so there is no previous item to clear or to report
     * as unselected.
     */
    private static final int UNSELECTE_INITIAL_INDEX = -1;

    private int selectedIndex = UNSELECTE_INITIAL_INDEX;
    private List<BottomNavigationItem> items = new ArrayList<>();
    private ItemSelecteListener itemSelecteListener;
    /**
     * When false, selecteItemWithNoEvent still records the new index but leaves item styling
     * untouched.
     */
    private boolean needUpdateUI = true;

    public BottomNavigationBar(Context context) {
        super(context);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //向bottomnavigationbar添加items
    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    //初始化bottomnavigationbar
    public void initialBar() {
        // Call once after every addItem; an item added later gets no index or click callback and
        // is not shown.
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.bg_top_line);
        int index = 0;
        for (BottomNavigationItem item : items) {
            item.setIconClickListener(index, iconClickListener);
            index++;
            // Zero width with weight 1.0 splits the bar's width equally among all items.
            LayoutParams params = new LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1.0f);
            addView(item, params);
        }
    }

    public void setNeedUpdateUI(boolean needUpdate) {
        needUpdateUI = needUpdate;
    }

    private BottomNavigationItem.IconClickListener iconClickListener = new BottomNavigationItem.IconClickListener() {
        @Override
        public void click(int itemIndex) {
            selecteItem(itemIndex);
        }
    };

    //设置消息上的数数
    public void setMsgNumber(int idx, String n) {
        if (idx > 0 && idx < items.size()) {
            items.get(idx).setMsgNume(n);
        }
    }

    //选中某项选中的方法
    public void selecteItemWithNoEvent(int index) {
        // With item 1 selected, selecting 3 activates item 3 and then deactivates item 1, while
        // selecting 1 again changes nothing; an index outside items makes items.get throw.
        if (needUpdateUI && index != selectedIndex) {
            items.get(index).setSelecte(true);
            if (selectedIndex != UNSELECTE_INITIAL_INDEX) {
                items.get(selectedIndex).setSelecte(false);
            }
        }
        selectedIndex = index;
    }

    //得到选中某项的实体
    public BottomNavigationItem getItem(int index) {
        return index < items.size() && index >= 0
                ? items.get(index) : null;
    }


    //选中某项的方法同时提起选中事件
    public void selecteItem(int index) {
        // Events go out before selectedIndex changes, so sendSelecteEvent can compare against the
        // previous selection to tell a new selection from a reselect.
        sendSelecteEvent(index);
        selecteItemWithNoEvent(index);
    }

    //发送选中事件
    private void sendSelecteEvent(int index) {
        if (itemSelecteListener != null) {
            // Moving from 1 to 3 fires onItemSelecte(3) then onItemUnSelecte(1); tapping 3 again
            // fires only onItemReSelecte(3); the first selection fires no unselect.
            if (index != selectedIndex) {
                itemSelecteListener.onItemSelecte(index);
                if (selectedIndex != UNSELECTE_INITIAL_INDEX) {
                    itemSelecteListener.onItemUnSelecte(selectedIndex);
                }
            } else {
                itemSelecteListener.onItemReSelecte(index);
            }
        }
    }

    public void setItemClickListener(ItemSelecteListener listener) {
        itemSelecteListener = listener;
    }

    //item选中事件的回调
    public interface ItemSelecteListener {
        void onItemSelecte(int index);

        void onItemReSelecte(int index);

        void onItemUnSelecte(int index);
    }
}
