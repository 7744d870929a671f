/*
 * Helpers for background patterns and colors. A pattern code maps to a drawable id, that id
 * decodes into a bitmap that repeats in both directions, and a color's channels are weighed into a
 * single brightness test.
 */
package com.welralio.mictrigger;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public final class IconUtils {
   /**
    * Maps codes 1–7 to the bgpattern drawables. Other codes give 0, which createTiledDrawable turns
    * into null.
    */
   public static int getIconResId(int value) {
      switch(value) {
      case 1:
         value = R.drawable.bgpattern_1;
         break;
      case 2:
         value = R.drawable.bgpattern_2;
         break;
      case 3:
         value = R.drawable.bgpattern_3;
         break;
      case 4:
         value = R.drawable.bgpattern_4;
         break;
      case 5:
         value = R.drawable.bgpattern_5;
         break;
      case 6:
         value = R.drawable.bgpattern_6;
         break;
      case 7:
         value = R.drawable.bgpattern_7;
         break;
      default:
         value = 0;
      }

      return value;
   }

   public static BitmapDrawable createTiledDrawable(int resId, Resources resources) {
      BitmapDrawable drawable;
      if (resources != null && resId != 0) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // Turning inScaled off keeps the bitmap at its stored pixel size instead of scaling it
         // for screen density, so each tile repeats at that size.
         options.inScaled = false;
         Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
         drawable = new BitmapDrawable(resources, bitmap);
         Shader.TileMode mode = Shader.TileMode.REPEAT;
         drawable.setTileModeXY(mode, mode);
      } else {
         drawable = null;
      }

      return drawable;
   }

   // True when the color's perceived brightness is above 153 out of 255.
   public static boolean isDarkColor(int color) {
      // The weights sum to 1, so the total runs from 0 to 255. White gives 255 (true), pure green
      // about 149.7 (false), and yellow about 225.9 (true).
      float red = (float)Color.red(color) * 0.299F;
      float redGreen = (float)Color.green(color) * 0.587F + red;
      return (float)Color.blue(color) * 0.114F + redGreen > 153.0;
   }
}
