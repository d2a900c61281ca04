package ai.enjoy.pages.route;

import java.util.Set;

/**
 * The Android build's desugaring helper of this package: a backport of Set.of, kept under the
 * name its caller (MessageConverter) imports.
 */
public final class RouterNav$$ExternalSyntheticBackport0 {

    private RouterNav$$ExternalSyntheticBackport0() {
    }

    @SafeVarargs
    public static <E> Set<E> m(E... elements) {
        return Set.of(elements);
    }
}
