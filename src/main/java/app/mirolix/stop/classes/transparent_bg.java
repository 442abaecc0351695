package app.mirolix.stop.classes;

import android.app.Dialog;
import android.content.Context;

/**
 * A see-through dialog over the whole screen (with a full-screen theme), so nothing is tapped while a cart line updates.
 */
public class transparent_bg extends Dialog {

    public transparent_bg(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }
}
