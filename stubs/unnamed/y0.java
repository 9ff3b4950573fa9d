// Stand-in for Flutter's embedding: io.flutter.embedding.engine.plugins.activity.ActivityAware.
package unnamed;

/**
 * A plugin that follows the engine's activity: d attached (onAttachedToActivity), f detached for a
 * configuration change, g reattached after it, c detached (onDetachedFromActivity).
 */
public interface y0 {
    void d(eg binding);

    void f();

    void g(eg binding);

    void c();
}
