/*
 * Fills a grid with one thumbnail per picture, from a list it shares with its caller by reference,
 * so the caller edits that list and then calls notifyDataSetChanged. getView reuses recycled cells
 * through a ViewHolder kept in the view tag and hands each cell's ImageView to the shared
 * MainActivity.imageLoader.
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

import com.alronia.camu.objects.Image;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GridViewImageAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Image> imgs;
    
    /**
     * The loader drawable stands in while loading, for an empty url and after a failure, and
     * RGB_565 uses two bytes a pixel instead of four.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.picstitch_loader2).showImageForEmptyUri(R.drawable.picstitch_loader2)
			.showImageOnFail(R.drawable.picstitch_loader2).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
    public GridViewImageAdapter(Activity a, List<Image> i) {
        activity = a;
        imgs = i;
    }
    
    public int getCount() {
        return imgs.size();
    }

    /**
     * Returns the position, not the Image, so callers read the list by index.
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
        
        // Runs on every bind, so a recycled cell gets the thumbnail of its new position.
        MainActivity.imageLoader.displayImage(imgs.get(position).thumbUrl, holder.thumbnail, options);
        return vi;
    }
}
