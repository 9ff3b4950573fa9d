/*
 * Abstract coroutine dispatcher that can also be closed; its static block touches
 * CoroutineDispatcher.Key when the class loads.
 */
package unnamed;

import java.io.Closeable;
import kotlinx.coroutines.CoroutineDispatcher;

public abstract class CloseableBase extends CoroutineDispatcher implements Closeable, AutoCloseable {
  static {
    CoroutineDispatcher.Key.getClass();
  }
}
