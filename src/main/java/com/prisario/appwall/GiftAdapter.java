/*
 * Binds a list of GiftEntity items to list-view rows and reuses each row's views through a holder
 * kept in the row's tag. Each row shows a title, an icon loaded by AppWallImageLoader, and a badge
 * image. Which badge appears, and whether it shows at all, depends on the entity's index and
 * clicked flag. resetData swaps the whole list and triggers a redraw, while setClicked only marks
 * one entity.
 */
package com.prisario.appwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.image.AppWallImageLoader;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
    /**
     * May be null, and getCount then reports 0, but getItem, getView and getPosition read it
     * without a check.
     */
    private List<GiftEntity> mData;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list by reference; notifyDataSetChanged makes the list view call getCount
     * and getView again.
     */
    public void resetData(List<GiftEntity> datas) {
        mData = datas;
        notifyDataSetChanged();
    }

    public GiftAdapter(Context context, List<GiftEntity> entitys) {
        mData = entitys;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public GiftEntity getItem(int position) {
        // No bounds check: an out-of-range position throws from the list itself.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.gift_list_view_item, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_gift_title);
            holder.new_image = (ImageView) convertView.findViewById(R.id.new_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiftEntity entity = mData.get(position);
        holder.tvTitle.setText(entity.getTitle());
        // Index 0 or 1 picks new_image and anything higher picks appwall_hot; for example, index 3
        // shows appwall_hot.
        holder.new_image.setImageResource(entity.getIndex() < 2 ? R.drawable.new_image : R.drawable.appwall_hot);
        // The badge shows only for unclicked entries with index at most 4, so index 3 unclicked is
        // visible, while index 5, or any clicked entry, is gone.
        holder.new_image.setVisibility(!entity.isHasClicked() && entity.getIndex() <= 4 ? View.VISIBLE : View.GONE);
        AppWallImageLoader.load(holder.ivIcon, entity.getIconPath());
        return convertView;
    }

    /**
     * Positions outside the list, including every position when the list is null, are ignored.
     * Only the flag changes, so the badge disappears on the next getView.
     */
    public void setClicked(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        mData.get(position).setHasClicked(true);
    }

    public int getPosition(GiftEntity entity) {
        // Matches by the entity's equals and returns -1 when it is absent.
        return mData.indexOf(entity);
    }

    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private ImageView new_image;
    }

}
