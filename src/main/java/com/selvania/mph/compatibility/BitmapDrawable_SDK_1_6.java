package com.selvania.mph.compatibility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

@SuppressWarnings("deprecation")
public class BitmapDrawable_SDK_1_6 {
  public static BitmapDrawable getNewBitmapDrawable(Resources resources, Bitmap bitmap) {
    BitmapDrawable b;
    // Passing resources lets the drawable scale the bitmap for those resources' display density.
    b = new BitmapDrawable(resources, bitmap);
    return b;
  }
}
