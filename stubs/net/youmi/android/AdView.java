/*
 * Stand-in for the Youmi ad SDK's AdView, which no registry serves and which is not rebuilt here:
 * a plain, empty View that takes the ad's place in the screen's container.
 */
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
