package unnamed;

/** Firebase Installations' FidListenerHandle (with the completion callback merged into it). */
public interface RegistrationHandle {
    void onComplete();

    void unregister();
}
