/*
 * Plays view animations from the app's anim resources: a bottom-entry layout animation for a
 * RecyclerView's items, or a zoom-in on one view.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;

public class AnimationUtil {

    public static void animate(Context context, RecyclerView recyclerView) {
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.eg_layout_animation_from_bottom);
        // Overrides whatever duration the resource declares, so each item animates over 600 ms.
        controller.getAnimation().setDuration(600);
        recyclerView.setLayoutAnimation(controller);
    }

    public static void animate(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
    }
}
