package com.selbenix.moudle.g19.adapter;

/**
 * One cell of the function grid: caption, icon and the text shown under it.
 */
public class GridItem {
  private String title;
  private int imageId;
  private String time;

  public GridItem(String title, int imageId, String time) {
    this.title = title;
    this.imageId = imageId;
    this.time = time;
  }

  public String getTitle() {
    return title;
  }

  public int getImageId() {
    return imageId;
  }

  public String getTime() {
    return time;
  }
}
