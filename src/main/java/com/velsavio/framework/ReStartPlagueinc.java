/*
 * Shows a single drawable, found by name in the app's package, stretched to fill the whole
 * activity window as its only content.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.ImageView;

public class ReStartPlagueinc extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ImageView bkImageView = new ImageView(this);
    // The concatenation gives the resource name "default10"; getIdentifier returns 0 when no
    // drawable has that name.
    String drawPic = "default" + 10;
    int i = this.getResources().getIdentifier(drawPic, "drawable",
        this.getPackageName());
    bkImageView.setImageDrawable(getResources().getDrawable(i));
    bkImageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
        Gallery.LayoutParams.MATCH_PARENT));
    bkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    setContentView(bkImageView);
  }
}
