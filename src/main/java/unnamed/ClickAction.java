package unnamed;

/** An action without arguments that gives back a result (a Kotlin () -> Any?). */
public interface ClickAction {
    Object call();
}
