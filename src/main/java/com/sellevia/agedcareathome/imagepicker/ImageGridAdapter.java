/*
 * Shows a grid of picked images in a RecyclerView and, while fewer than maxCount images are held,
 * appends an empty ImageItem as a trailing "add" cell. setImages copies the caller's list and
 * decides whether that placeholder exists, and getImages hands the list back without it. Each
 * holder reports clicks to the listener with the image index, or with -1 for the add cell. The
 * context must be an Activity, because binding casts it for the image loader.
 */
package com.sellevia.agedcareathome.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.agedcareathome.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * True exactly when the last entry of images is the added placeholder rather than a picked
     * image.
     */
    private boolean hasAddButton;
    private int maxCount;

    private List<ImageItem> images;

    private OnItemClickListener onItemClickListener;

    public ImageGridAdapter(Context context, List<ImageItem> images, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        this.inflater = LayoutInflater.from(context);
        setImages(images);
    }

    /**
     * Copies everything but the trailing placeholder. With maxCount 9 and three images the adapter
     * holds four items, and this returns the first three. Without a placeholder the internal list
     * itself is returned.
     */
    public List<ImageItem> getImages() {
        if (hasAddButton) {
            return new ArrayList<>(images.subList(0, images.size() - 1));
        } else {
            return images;
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_image, parent, false);
        return new ImageViewHolder(view);
    }

    public void setImages(List<ImageItem> images) {
        this.images = new ArrayList<>(images);
        // The size is checked on the copy before the placeholder is added, so three images with
        // maxCount 9 gain an add cell while nine images get none.
        if (getItemCount() < maxCount) {
            this.images.add(new ImageItem());
            hasAddButton = true;
        } else {
            hasAddButton = false;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // 当item是添加按钮时，position设置成-1
        private int position;
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.iv_img);
        }

        public void bindItem(int pos) {

            itemView.setOnClickListener(this);

            ImageItem imageItem = images.get(pos);

            // 如果添加了添加按钮，而且当前位置是添加按钮位置，则显示添加按钮
            if (hasAddButton && pos == getItemCount() - 1) {
                imageView.setImageResource(R.mipmap.add_photo);
                // The add cell reports -1 so the listener can tell it apart from image indexes,
                // which start at 0.
                position = -1;
            } else {
                // 如果没有添加按钮，或者当前位置是普通图片位置，则显示普通图片
                ImagePicker.getInstance().getImageLoader().displayImage(
                        (Activity) context,
                        imageItem.path,
                        imageView, 0, 0);
                position = pos;
            }


        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
