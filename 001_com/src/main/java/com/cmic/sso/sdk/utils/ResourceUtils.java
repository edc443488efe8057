/*
 * Looks up resource IDs by string name and type in the calling context's own package. Each typed
 * getter turns the zero that getIdentifier returns for an unknown name into a
 * Resources.NotFoundException that carries the requested name.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {
    public static int getResourceId(Context context, String name, String type)
    {
        // Returns 0 when no resource with that name and type exists; unlike the typed getters
        // below, this one does not throw.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringResource(Context context, String name)
    {
        int i = getResourceId(context, name, "string");
        if (i == 0)
            throw new Resources.NotFoundException(name);
        return i;
    }

    public static int getIdResource(Context context, String name)
    {
        int i = getResourceId(context, name, "id");
        if (i == 0)
            throw new Resources.NotFoundException(name);
        return i;
    }

    public static int getLayoutResource(Context context, String name)
    {
        int i = getResourceId(context, name, "layout");
        if (i == 0)
            throw new Resources.NotFoundException(name);
        return i;
    }

    public static int getDrawableResource(Context context, String name)
    {
        int i = getResourceId(context, name, "drawable");
        if (i == 0)
            throw new Resources.NotFoundException(name);
        return i;
    }
    public static int getAnimResource(Context context, String name)
    {
        int i = getResourceId(context, name, "anim");
        if (i == 0)
            throw new Resources.NotFoundException(name);
        return i;
    }
}
