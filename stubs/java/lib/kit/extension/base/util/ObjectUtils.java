// Stand-in for the extension kit's ObjectUtils: null-safe equals and hash.
package lib.kit.extension.base.util;

import java.util.Objects;

public class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return Objects.hash(values);
    }
}
