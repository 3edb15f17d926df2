/*
 * Builds button-style StateListDrawables that show an image normally and the same image under a
 * shade layer when pressed, focused or disabled. Public overloads take either a Bitmap or a
 * drawable resource id for the image and a resource id for the shade; getDimLayerDrawable stacks
 * the two.
 */
package com.pelsarix.archive.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorHelper {

	private static StateListDrawable getSelectorDrawable(Context context,
			Drawable img, LayerDrawable draw) {
		// States are matched in the order added and the first match wins, so the empty default set
		// must come last.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, draw);
		states.addState(new int[] { android.R.attr.state_focused }, draw);
		// A negative attribute matches when that state is absent, so this entry applies to
		// disabled views.
		states.addState(new int[] { -android.R.attr.state_enabled }, draw);
		states.addState(new int[] {}, img);
		return states;
	}

	public static StateListDrawable getSelectorDrawable(Context context,
			Bitmap bitmap, int shadeResourceId) {

		BitmapDrawable bmd = new BitmapDrawable(context.getResources(), bitmap);
		LayerDrawable draw = getDimLayerDrawable(context.getResources(), bmd,
				shadeResourceId);

		return getSelectorDrawable(context, bmd, draw);

	}

	public static StateListDrawable getSelectorDrawable(Context context,
			int imageRid, int shadeResourceId) {
		Drawable dr = context.getResources().getDrawable(imageRid);

		LayerDrawable draw = getDimLayerDrawable(context.getResources(), dr,
				shadeResourceId);

		return getSelectorDrawable(context, dr, draw);

	}

	public static LayerDrawable getDimLayerDrawable(Resources resources,
			int imageResourcelId, int layerResource) {

		Drawable dr = resources.getDrawable(imageResourcelId);

		return getDimLayerDrawable(resources, dr, layerResource);
	}

	public static LayerDrawable getDimLayerDrawable(Resources resources,
			Drawable drawable, int layerResource) {

		// Layer 0 is drawn first, so the shade at index 1 sits on top of the image.
		Drawable[] layers = new Drawable[2];
		layers[0] = drawable;
		Drawable sd = resources.getDrawable(layerResource);
		layers[1] = sd;
		return new LayerDrawable(layers);

	}

}
