/*
 * Fills a grid with one video thumbnail per entry of a list held by reference, so the owner edits
 * it and calls notifyDataSetChanged. New cells are inflated from the same image layout with a
 * ViewHolder in their tag, recycled ones reuse it, and the shared MainActivity.imageLoader fills
 * each cell's ImageView.
 */
package com.alronia.camu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alronia.camu.objects.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GridViewVideoAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Video> videos;
    /**
     * Same settings as the picture grid: a loader drawable as stub, empty-url and failure image,
     * memory and disc caching, and 16-bit RGB_565 bitmaps.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.picstitch_loader2).showImageForEmptyUri(R.drawable.picstitch_loader2)
			.showImageOnFail(R.drawable.picstitch_loader2).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
    public GridViewVideoAdapter(Activity a, List<Video> v) {
        activity = a;
        videos = v;
    }
    
    public int getCount() {
        return videos.size();
    }

    /**
     * Gives back the position itself, so the Video must be read from the list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolder{
        public ImageView thumbnail;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            vi = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image, null);
            
            holder=new ViewHolder();
            holder.thumbnail=(ImageView)vi.findViewById(R.id.gridview_image);
            vi.setTag(holder);
        }
        else 
            holder=(ViewHolder)vi.getTag();
        
        // Runs on every bind, so a reused cell switches to its new video's thumbUrl.
        MainActivity.imageLoader.displayImage(videos.get(position).thumbUrl, holder.thumbnail, options);
        return vi;
    }
}
