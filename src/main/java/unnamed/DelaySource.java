/*
 * Picks, once at class initialisation, the Delay stored in MAIN_DISPATCHER. Unless the system
 * property kotlinx.coroutines.main.delay reads as true, it uses DefaultExecutor. With the property
 * set, it uses the main dispatcher when that is a HandlerDispatcher and falls back to
 * DefaultExecutor otherwise.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.android.HandlerDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

public abstract class DelaySource {
    public static final Delay MAIN_DISPATCHER;

    static {
        Delay delayProvider;
        int i = SystemPropsKt.getAVAILABLE_PROCESSORS();
        String str = null;
        try {
            // A security manager may forbid reading properties; the exception is swallowed, so str
            // stays null and the DefaultExecutor path is taken.
            str = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        // parseBoolean accepts only true, ignoring case, so any other text also selects
        // DefaultExecutor.
        if (str == null ? true : !Boolean.parseBoolean(str)) {
            delayProvider = DefaultExecutor.INSTANCE;
        } else {
            CoroutineDispatcher workerDispatcher = Dispatchers.getDefault();
            HandlerDispatcher handlerDispatcher = Dispatchers.getMain() instanceof HandlerDispatcher ? (HandlerDispatcher) Dispatchers.getMain() : null;
            delayProvider = handlerDispatcher;
            HandlerDispatcher immediate = handlerDispatcher != null ? handlerDispatcher.getImmediate() : null;
            if (delayProvider == null) {
                delayProvider = DefaultExecutor.INSTANCE;
            }
        }
        MAIN_DISPATCHER = delayProvider;
    }
}
