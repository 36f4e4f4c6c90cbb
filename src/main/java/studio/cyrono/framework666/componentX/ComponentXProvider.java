package studio.cyrono.framework666.componentX;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Describes a component and creates its instances; ComponentXMap keeps providers under their tags.
 * A Java interface, so that Kotlin callers read getTag() as the property tag.
 */
public interface ComponentXProvider {
    ComponentX newInstance();

    Drawable getIcon(Context context);

    String getTag();

    String getName(Context context);

    Integer getColor(Context context);
}
