package event;

/**
 * A message posted on EventBus: a type name and its data.
 */
public class EventMessage {

    private final String type;
    private final Object data;

    public EventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
