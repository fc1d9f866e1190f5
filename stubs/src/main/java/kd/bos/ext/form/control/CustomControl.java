/*
 * Stand-in for the platform: a custom (front-end) control; it keeps every object sent to it.
 */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private final List<Object> receivedData = new ArrayList<>();

    public CustomControl(String key) {
        super(key);
    }

    public void setData(Object data) {
        receivedData.add(data);
    }

    public List<Object> getReceivedData() {
        return receivedData;
    }
}
