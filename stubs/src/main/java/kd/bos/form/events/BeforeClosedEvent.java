/*
 * Stand-in for the platform: a form is about to close; a plugin may skip the check for unsaved
 * fields.
 */
package kd.bos.form.events;

public class BeforeClosedEvent {

    private boolean skipNoField;

    public boolean isSkipNoField() {
        return skipNoField;
    }

    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }
}
