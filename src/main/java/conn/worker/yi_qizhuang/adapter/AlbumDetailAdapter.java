/*
 * Fills grid cells with album photos and opens the preview when a thumbnail is tapped. Cells are
 * recycled through a holder kept in the view tag. Each bind recomputes the box's state from
 * AlbumHelper's shared selection, so the host's listener hears only user toggles. A path tag on
 * each image keeps late thumbnail results out of recycled cells.
 */
package conn.worker.yi_qizhuang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.album.AlbumBrowserActivity;
import conn.worker.yi_qizhuang.im.tools.NativeImageLoader;
import conn.worker.yi_qizhuang.util.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格：缩略图 + 选择框。选择框的 tag 是 AlbumPhotoFile，勾选状态取自 AlbumHelper 的已选列表；
 * 点缩略图进入大图预览（AlbumBrowserActivity，结果 88/89 回到宿主 Activity）。
 */
public class AlbumDetailAdapter extends BaseAdapter {

    /**
     * Request code of the preview launch; the adapter starts it through the host activity, so the
     * result arrives in that activity's onActivityResult under this code.
     */
    private static final int REQUEST_BROWSE = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<AlbumHelper.AlbumPhotoFile> photos;
    /**
     * The host's listener, told of each user toggle; it finds the toggled photo through the box's
     * tag.
     */
    private CompoundButton.OnCheckedChangeListener mListener;

    public AlbumDetailAdapter(Context context, List<AlbumHelper.AlbumPhotoFile> photos,
                              CompoundButton.OnCheckedChangeListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.photos = photos;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.album_grid_item, parent, false);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.album_item_image);
            holder.check = (CheckBox) convertView.findViewById(R.id.album_item_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        AlbumHelper.AlbumPhotoFile photo = photos.get(position);
        // Detached while binding, so showing the state of another photo in a recycled cell
        // reports no change to the listener.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setTag(photo);
        // Read from the shared selection by contains, so a photo shows as checked when the list
        // holds an equal entry.
        holder.check.setChecked(AlbumHelper.getInstance().getCheckedItems().contains(photo));
        holder.check.setOnCheckedChangeListener(mListener);

        final ImageView image = holder.image;
        final String path = photo.getPath();
        // Records which photo the cell now shows, the key the load callback checks against.
        image.setTag(path);
        // The cell's layout height is the size to load at; the bitmap returned here is shown at
        // once, and later results reach the callback.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
                image.getLayoutParams().height, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String loadedPath) {
                        // The cell may show another photo by now.
                        if (loadedPath.equals(image.getTag())) {
                            if (bitmap != null) {
                                image.setImageBitmap(bitmap);
                            } else {
                                image.setImageResource(R.drawable.jmui_picture_not_found);
                            }
                        }
                    }
                });
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the cell is bound, so a tap opens the preview at the
                // photo this cell showed then.
                openBrowser(position);
            }
        });
        return convertView;
    }

    /**
     * Preview from this photo on, over all photos of the grid, with the current selection.
     */
    private void openBrowser(int position) {
        // The context must be an Activity, because the preview is started for a result; any other
        // context fails this cast.
        Activity activity = (Activity) mContext;
        // All paths go in grid order, so with three photos and a tap on the second the preview
        // opens at index 1 of three paths.
        ArrayList<String> pathList = new ArrayList<String>();
        for (AlbumHelper.AlbumPhotoFile photo : photos) {
            pathList.add(photo.getPath());
        }
        Intent intent = new Intent(activity, AlbumBrowserActivity.class);
        intent.putExtra("position", position);
        // The selection limit passes through from the host's own intent, and is 9 when that intent
        // has none.
        intent.putExtra("maxNum", activity.getIntent().getIntExtra("maxNum", 9));
        intent.putStringArrayListExtra("pathList", pathList);
        intent.putStringArrayListExtra("pathSelected", AlbumHelper.getInstance().getCheckedPaths());
        activity.startActivityForResult(intent, REQUEST_BROWSE);
    }

    private static class Holder {
        ImageView image;
        CheckBox check;
    }
}
