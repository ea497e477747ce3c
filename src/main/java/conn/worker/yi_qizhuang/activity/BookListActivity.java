/*
 * Shows a paged list of message items for the current user in a pull-to-refresh list. Each pull
 * from the end calls YiQiZhuangApi.getMessage with the fixed arguments "5" and 10, plus dates, the
 * last date key from the previous response, as a cursor. handleData parses the date-keyed JSON,
 * appends items to the adapter, and records when the server answers "over", after which pulls only
 * show a toast. Back either just finishes or, when opened from a notification, first starts the
 * main screen.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.adapter.BookListAdapter;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.MessageDetail;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.GsonUtil;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.util.StatusBarCompat;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends InstrumentedActivity implements View.OnClickListener
{

    // value
    private PullToRefreshListView listView;
    private BookListAdapter adapter;
    /**
     * Filled from User in initView before the first request.
     */
    private String personId = "";
    /**
     * Paging cursor: empty for the first request, then the smallest key of the last parsed page.
     * For example, keys "c", "a" and "b" sort to c, b, a, leaving "a".
     */
    private String dates = "";
    /**
     * Set once the server reports "over" as "Y" and never reset, so later pulls send no request.
     */
    private boolean isOver;
    /**
     * Read from the "fromNotice" extra; decides whether back opens MainNewActivity first.
     */
    private boolean isFromNotice;
    private static final String FROM = "fromNotice";

    // resource
    private ImageButton btnBack;
    private Button btnShop;

    /**
     * Fires when the list is pulled from its end, the only mode set in initView.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
    {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView)
        {
            getBookData();
        }
    };

    /**
     * Both outcomes close the refresh indicator. Only success parses, so a failure leaves dates
     * unchanged and the next pull asks for the same page again.
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler()
    {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
            listView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            listView.onRefreshComplete();
            handleData(responseString);
        }

    };
    /**
     * Handles the back and shop buttons, which initView registers; the shop button opens
     * MyCompanyActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    processBack();
                    break;

                case R.id.book_list_goto_shop:
                    startActivity(new Intent(v.getContext(), MyCompanyActivity.class));
                    break;
            }
        }
    };

    /**
     * Builds the start intent, carrying whether the screen was opened from a notification.
     */
    public static Intent getStartIntent(Context c, Boolean fromNotice){
        Intent i = new Intent(c, BookListActivity.class);
        i.putExtra(FROM, fromNotice);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestFeature before setContentView, otherwise it throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.booklist);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        isFromNotice = getIntent().getBooleanExtra(FROM, false);
        initView();
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        // The first page loads on creation; later pages come only from pulls.
        getBookData();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Requests for this context are cancelled through YiQiZhuangApi when the screen stops.
        YiQiZhuangApi.cancelRequest(this);
    }

    private void initView()
    {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(clickListener);
        btnShop = (Button) findViewById(R.id.book_list_goto_shop);
        btnShop.setOnClickListener(clickListener);
        listView = (PullToRefreshListView) findViewById(R.id.book_list_listview);
        // The loading-layout proxy below covers only the end layout, matching this pull-from-end
        // mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout headLayout = listView.getLoadingLayoutProxy(false, true);
        headLayout.setPullLabel(getString(R.string.refreshlistview_head_notice_loadinghistory));
        headLayout.setRefreshingLabel(getString(R.string.refreshlistview_head_notice_loading));
        listView.setOnRefreshListener(refreshListener);
        personId = User.getInstance().getPersonId();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                ActivityManager.getActivityManager().closeActivity(this);
                break;
        }
    }

    private void getBookData()
    {
        // Once over, no request is made; a toast is shown and the indicator is closed after 500 ms
        // through the list's message queue.
        if (!isOver)
            YiQiZhuangApi.getMessage(personId, "5", 10, dates, handler);
        else
        {
            Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG).show();
            listView.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    private void handleData(String data)
    {
        try
        {
            ArrayList<MessageDetail> datas = new ArrayList<MessageDetail>();
            JSONObject ob = new JSONObject(data);
            // A missing "message" object throws JSONException, caught below, and the adapter stays
            // unchanged.
            JSONObject tempob = (JSONObject) ob.get("message");
            // Only the exact string "Y" marks the end; any other value keeps paging on.
            if ("Y".equals(tempob.optString("over")))
                isOver = true;
            // Every other key of the message object is taken as a date group.
            List<String> keyList = getSortKeysList(tempob);
            for (int i = 0; i < keyList.size(); i++)
            {
                // Overwritten on each pass, so after the loop dates holds the last, smallest key,
                // which the next request sends.
                dates = keyList.get(i);
                datas.addAll(getItems(tempob.getJSONArray(dates)));
            }
            L.d("add new items: " + datas.size());
            adapter.addDatas(datas);
            // The list is hidden only when the adapter holds no items at all, not when one page is
            // empty.
            if (adapter.getCount() == 0)
                showNoOrderPage();
        }
        catch (JSONException e)
        {
            // Items parsed before the failure are dropped, since nothing has been added to the
            // adapter yet.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> getSortKeysList(JSONObject tempob)
    {
        List<String> list = new ArrayList<String>();
        JSONArray names = tempob.names();
        try
        {
            // names() returns null for an empty object; the resulting exception is swallowed by
            // the catch, giving an empty list.
            for (int i = 0; i < names.length(); i++)
                if (!"over".equals(names.getString(i)))
                    list.add(names.getString(i));
        }
        catch (Exception e)
        {
        }
        // String order, descending: "2" and "10" sort as "2", "10", because keys are compared
        // character by character.
        Collections.sort(list, Collections.reverseOrder());
        L.d("sort key: " + list);
        return list;
    }

    private ArrayList<MessageDetail> getItems(JSONArray array) throws JSONException
    {
        ArrayList<MessageDetail> list = new ArrayList<MessageDetail>();
        for (int i = 0; i < array.length(); i++)
        {
            // Each array element is re-serialized and mapped to MessageDetail through the shared
            // Gson instance.
            MessageDetail item = GsonUtil.getInstance()
                    .fromJson(array.getJSONObject(i).toString(), MessageDetail.class);
            list.add(item);
        }
        return list;
    }

    private void showNoOrderPage()
    {
        // INVISIBLE keeps the list's layout space while hiding it.
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Consumes both down and up of back so processBack runs once per press; other keys go to
        // the default handling.
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)// 按下"back"键时
        {
            processBack();
            ret = true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)// 抬起"back"键时
        {
            ret = true;
        }
        return ret || super.dispatchKeyEvent(event);
    }

    /**
     * When opened from a notification, the main screen is started before finishing, so closing
     * this list lands there.
     */
    private void processBack(){
        if(isFromNotice){
            Intent intent = new Intent(this, MainNewActivity.class);
            startActivity(intent);
        }
        finish();

    }

}
