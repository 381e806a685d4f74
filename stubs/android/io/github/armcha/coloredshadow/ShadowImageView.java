/*
 * Plain stand-in for the ColoredShadow renderer (io.github.armcha.coloredshadow), which no
 * reachable registry serves: an ImageView, inflatable from XML, without the coloured shadow.
 */
package io.github.armcha.coloredshadow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShadowImageView extends AppCompatImageView {

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
