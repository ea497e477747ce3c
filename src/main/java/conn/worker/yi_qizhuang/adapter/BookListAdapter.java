/*
 * Supplies list rows for appointment records, each showing name with an honorific chosen by sex,
 * phone, community, floor area, appointment date with company, and a round logo. addDatas appends
 * records and refreshes; getView reuses row views through a Holder kept in the view tag, and
 * initView binds one record into it. Tapping a phone number starts a call to the number stored in
 * that view's tag. Logos load through Universal Image Loader, and a shared listener wraps the
 * loaded bitmap, or a fallback avatar on failure, in a CircleImageDrawable.
 */
package conn.worker.yi_qizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.bean.MessageDetail;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.view.CircleImageDrawable;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Grows only through addDatas; nothing here removes or replaces records.
     */
    private List<MessageDetail> items = new ArrayList<MessageDetail>();

    public BookListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void addDatas(ArrayList<MessageDetail> datas) {
        // A null or empty list is ignored and triggers no refresh.
        if (null != datas && datas.size() > 0) {
            items.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view.
            convertView = mInflater.inflate(R.layout.book_item, null, false);
            holder = new Holder();
            findView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        initView(holder, position);
        return convertView;
    }

    private void findView(Holder holder, View convertView) {
        holder.icon = (ImageView) convertView.findViewById(R.id.book_item_icon);
        holder.name = (TextView) convertView.findViewById(R.id.book_item_name);
        holder.number = (TextView) convertView.findViewById(R.id.book_item_number);
        holder.location = (TextView) convertView.findViewById(R.id.book_item_location);
        holder.area = (TextView) convertView.findViewById(R.id.book_item_area);
        holder.shop = (TextView) convertView.findViewById(R.id.book_item_shop);
    }

    private void initView(Holder holder, int position) {
        MessageDetail data = items.get(position);
        // Sex "1" gets 先生 (Mr.); any other value, including null, gets 女士 (Ms.).
        holder.name.setText(data.getName() + " " + ("1".equals(data.getSex()) ? "先生" : "女士"));
        holder.number.setText(data.getPhone());
        // One listener serves every row; the number is read from the tag at click time, so a
        // recycled row dials its current record.
        holder.number.setOnClickListener(clickListener);
        holder.number.setTag(data.getPhone());
        holder.location.setText("小区: " + data.getCommunity());
        String area = data.getArea();
        // Drops the fractional part by cutting at the first dot, e.g. "85.50" becomes "85".
        if (area.contains(".")) {
            area = area.substring(0, area.indexOf('.'));
        }
        // The sup markup renders the unit as m² once passed through Html.fromHtml.
        String strArea = "面积：" + area + " m<sup>2</sup>";
        holder.area.setText(Html.fromHtml(strArea));
        holder.shop.setText(data.getAppointDate() + "预约" + data.getCompanyName());
        // The logo URL is the record's OSS URL with Constant.IMG_SIZE_LOGO appended.
        String logoUrl = data.getImgUrlOssUrl() + Constant.IMG_SIZE_LOGO;
        ImageLoader.getInstance().displayImage(logoUrl, holder.icon, BitmapUtil.getLogoOption(), imageLoadingListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String number = (String) view.getTag();
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            // The call starts only if some activity resolves ACTION_CALL; otherwise the tap is
            // ignored.
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        }
    };

    private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A successful load is replaced by a circular drawable of the same bitmap.
            CircleImageDrawable drawable = new CircleImageDrawable(loadedImage);
            ((ImageView) view).setImageDrawable(drawable);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the avatar resource is decoded afresh for each failed row and shown as a
            // circle.
            CircleImageDrawable drawable = new CircleImageDrawable(BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.avatar));
            ((ImageView) view).setImageDrawable(drawable);
        }
    };

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private static class Holder {
        public ImageView icon;
        public TextView name;
        public TextView number;
        public TextView location;
        public TextView area;
        public TextView shop;
    }

}
