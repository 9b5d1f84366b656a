/*
 * Pages through a fixed array of drawable ids, one full image per page. A ViewHolder kept in the
 * view's tag lets reused pages skip findViewById. Each page has a close button, but only the
 * button on the last page notifies the CloseListener.
 */
package com.elsatro.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elsatro.service.R;
import cn.finalteam.toolsfinal.adapter.RecyclingPagerAdapter;

public class GuidePagerAdapter extends RecyclingPagerAdapter {
    private Context context;
    /**
     * Holds the drawable resource ids, one per page; the array length is the page count.
     */
    private int[] imgIds;
    private CloseListener closeListener;

    public GuidePagerAdapter(Context context, int[] imgIds) {
        this.context = context;
        this.imgIds = imgIds;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public int getCount() {
        return imgIds.length;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, null);
            holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            holder.btn_close = (Button) view.findViewById(R.id.btn_close);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.iv_img.setImageResource(imgIds[position]);
        holder.btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four images, only the button at position 3 calls close. On earlier pages,
                // or when no listener is set, the tap does nothing.
                if (position == imgIds.length - 1 && closeListener != null) {
                    closeListener.close();
                }

            }
        });

        return view;
    }

    private class ViewHolder {
        ImageView iv_img;
        Button btn_close;
    }

    public interface CloseListener {
        void close();
    }
}
