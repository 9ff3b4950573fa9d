package unnamed;

/** Firebase Installations' FidListenerHandle (with the completion callback R8 merged into it). */
public interface RegistrationHandle {
    void onComplete();

    void unregister();
}
