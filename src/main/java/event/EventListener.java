package event;

/**
 * Receives the messages of the codes it was registered for with {@link EventBus#register}.
 */
public interface EventListener {

    void onEvent(EventMessage message);
}
