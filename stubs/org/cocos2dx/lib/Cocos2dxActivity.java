/*
 * Stand-in for the Cocos2d-x engine's Java activity. The engine (its GL view, renderer and native
 * library) is not rebuilt here: this keeps only the members that AppActivity calls or overrides.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class Cocos2dxActivity extends Activity {

    private ImageButton mDragButton = null;

    /** There is no GL thread here, so the runnable runs at once on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        // Unlike the engine, which queues the runnable to its GL view's thread.
        runnable.run();
    }

    /** Shows the floating button over the content, width pixels square; a click calls backButtonClick(). */
    public void setDrabuttonAndShow(Bitmap dragButton, int cloudMove, int width) {
        if (mDragButton == null) {
            mDragButton = new ImageButton(this);
            mDragButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButtonClick();
                }
            });
            addContentView(mDragButton, new FrameLayout.LayoutParams(width, width, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        mDragButton.getLayoutParams().width = width;
        mDragButton.getLayoutParams().height = width;
        mDragButton.setImageBitmap(dragButton);
        mDragButton.setVisibility(View.VISIBLE);
        mDragButton.requestLayout();
    }

    public void disShowDragbutton() {
        if (mDragButton != null) {
            mDragButton.setVisibility(View.GONE);
        }
    }

    public void backButtonClick() {
    }
}
