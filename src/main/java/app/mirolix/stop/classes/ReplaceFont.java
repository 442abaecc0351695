package app.mirolix.stop.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Puts the app's asset font in place of a default Typeface and on every TextView of a view tree.
 */
public class ReplaceFont {

    private static Typeface font;

    public static void ReplaceDefaultFont(Context context, String nameOfFontBeingReplaced, String nameOfFontInAsset) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), nameOfFontInAsset);
        }
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> fonts = (Map<String, Typeface>) field.get(null);
            fonts.put(nameOfFontBeingReplaced.toLowerCase(), font);
        } catch (Exception e) {
            // The platform keeps its default; replaceFonts still sets the font on each TextView.
        }
    }

    public static void replaceFonts(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            }
        }
    }
}
