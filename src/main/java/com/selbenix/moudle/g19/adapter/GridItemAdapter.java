/*
 * Turns three parallel arrays into a list of GridItem entries and binds each entry to a view
 * inflated from g19_grid_item for a grid. Views are recycled: the first time a cell is built, its
 * child views are looked up once and stored in a ViewHolder kept in the view's tag. Later calls
 * take them from the tag and only reset the text and image.
 */
package com.selbenix.moudle.g19.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.w183.R;

import java.util.ArrayList;
import java.util.List;

public class GridItemAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  // 保存girdview中的每项的实体
  private List<GridItem> gridItemList;
  /**
   * The loop length comes from gridItemImageIds, so gridItemTitles and gridItemTimes need at least
   * as many entries, or an ArrayIndexOutOfBoundsException is thrown. For example, 4 image ids with
   * 3 titles fails on index 3.
   */
  public GridItemAdapter(String[] gridItemTitles, int[] gridItemImageIds, String[] gridItemTimes, Context context) {
	  gridItemList=new ArrayList<GridItem>();
    // 实例化inflater
    inflater = LayoutInflater.from(context);
    // 给gridItemList初始化值
    for (int i = 0; i < gridItemImageIds.length; i++) {
      GridItem gridItem = new GridItem(gridItemTitles[i], gridItemImageIds[i], gridItemTimes[i]);
      gridItemList.add(gridItem);
    }
  }
  @Override
  public int getCount() {
    if (gridItemList != null) {
      return gridItemList.size();
    } else
      return 0;
  }
  @Override
  public Object getItem(int position) {
    return gridItemList.get(position);
  }
  @Override
  public long getItemId(int position) {
    // The id is just the position, so an id refers to whatever entry sits at that index.
    return position;
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A non-null convertView was created by this method earlier, so its tag always holds a
    // ViewHolder.
    ViewHolder viewHolder = null;
    if (null == convertView) {
      convertView = inflater.inflate(R.layout.g19_grid_item, null);
      viewHolder = new ViewHolder();
      //通过convertView获取布局中的TextView
      viewHolder.title = (TextView) convertView.findViewById(R.id.maintitle);
      //通过convertView获取布局中的ImageView
      viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
      //通过convertView获取布局中的TextView
      viewHolder.time = (TextView) convertView.findViewById(R.id.description);
      //将viewHolder存在convertView的标签中
      convertView.setTag(viewHolder);
    } else
      //取出convertView标签中的viewHolder
      viewHolder = (ViewHolder) convertView.getTag();
    
    // 从gridItemList中获取对应位置的数据给viewHolder赋值
    viewHolder.title.setText(gridItemList.get(position).getTitle());
    // The time string is shown in the view with id description.
    viewHolder.time.setText(gridItemList.get(position).getTime());
    viewHolder.image.setImageResource(gridItemList.get(position).getImageId());
    return convertView;
  }
}
