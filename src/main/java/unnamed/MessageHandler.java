package unnamed;

/** Handles messages by type. */
public interface MessageHandler {

  /**
   * Implementations decide what data holds for each messageType.
   */
  void handleMessage(int messageType, Object data);
}
