package com.selbenix.moudle.g19.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one grid cell, kept in the cell's tag.
 */
public class ViewHolder {
  public TextView title;
  public ImageView image;
  public TextView time;
}
