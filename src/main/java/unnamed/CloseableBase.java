package unnamed;

import java.io.Closeable;

public abstract class CloseableBase extends TaskDispatcher implements Closeable, AutoCloseable {
  static {
    // Touching the key loads TaskDispatcher first and fails fast if the key is null.
    TaskDispatcher.key.getClass();
  }
}
