/*
 * Receives a grid adapter, which may be null.
 */
package ai.enjoy.widgets.twoleveltabview;

import androidx.annotation.Nullable;

public interface AdapterListenerResolver {

  void resolveAdapter(@Nullable GridAdapter<?> adapter);
}
