/*
 * A plain dialog subclass whose themed constructor fills itself with the custom_dialog layout.
 */
package app.mirolix.stop.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.mirolix.stop.R;

public class CustomLoader extends Dialog {


    /**
     * Uses no custom layout, so the dialog stays empty unless content is set by the caller.
     */
    public CustomLoader(Context context) {
        super(context);
    }

    public CustomLoader(Context context, int theme) {
        super(context, theme);

        // Any failure while setting the layout is swallowed, leaving the dialog themed but without
        // content.
        try{
            this.setContentView(R.layout.custom_dialog);
        }catch(Exception e){}
    }

    public CustomLoader(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
