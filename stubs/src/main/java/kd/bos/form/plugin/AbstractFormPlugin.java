/*
 * Stand-in for the platform: the base of form plugins. The platform gives it the view, then calls
 * its events; every event does nothing here.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.FormModel;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;

public abstract class AbstractFormPlugin {

    private FormView view;

    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public FormModel getModel() {
        return view.getModel();
    }

    public void registerListener(EventObject evt) {
    }

    public void afterCreateNewData(EventObject evt) {
    }

    public void afterBindData(EventObject evt) {
    }

    public void beforeClosed(BeforeClosedEvent evt) {
    }

    public void customEvent(CustomEventArgs evt) {
    }
}
