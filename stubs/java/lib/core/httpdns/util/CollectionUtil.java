// Stand-in for the httpdns core's CollectionUtil.
package lib.core.httpdns.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
