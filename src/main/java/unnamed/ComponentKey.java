package unnamed;

/**
 * The key under which FirebaseAppHolder keeps the instance-id component.
 */
public interface ComponentKey {
}
