/*
 * Stand-in for the platform: an event sent by a custom control, its arguments as text.
 */
package kd.bos.form.events;

public class CustomEventArgs {

    private final String eventArgs;

    public CustomEventArgs(String eventArgs) {
        this.eventArgs = eventArgs;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
