/*
 * Resolves a resource id by name. The resource type is the class's simple name in lower case, for
 * example a class named Drawable gives "drawable". Results are cached in a static map, so each
 * name and type pair is looked up once.
 */
package meteor.test.and.grade.internet.connection.speed.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ResourceLookup {
    private static Map<String, Integer> idCache = new HashMap<String, Integer>();

    public static int getResourceId(String resourceName, Class<?> aClass, Context context) {
        final String resourceType = aClass.getSimpleName().toLowerCase();
        Integer resourceId = null;
        // The key joins the name and the simple name, for example "monster" and "Drawable" give
        // "monsterDrawable". Failed results are cached as well: 0 from getIdentifier for an
        // unknown name, and -1 after an exception.
        if (idCache.containsKey(resourceName + aClass.getSimpleName())) {
            resourceId = idCache.get(resourceName + aClass.getSimpleName());
        }
        if (resourceId != null) {
            return resourceId;
        }
        resourceId = lookupResourceId(resourceName, resourceType, context);
        idCache.put(resourceName + aClass.getSimpleName(), resourceId);
        return resourceId;
    }

    private static int lookupResourceId(String resourceName, String resourceType, Context context) {
        try {
            return context.getResources().getIdentifier(
                    resourceName, resourceType, context.getPackageName()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return -1;
        }
    }
}
