/*
 * Wraps a Cordova CallbackContext with an integer id. After each success or error reply is sent,
 * it notifies one optional java.util.Observer, passing null as the Observable and this wrapper as
 * the argument.
 */
package cordova.callback;

import java.util.Observer;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class ObservableCallback {

    private CallbackContext callbackContext;

    private Integer callbackId;
    private Observer observer;

    public ObservableCallback(CallbackContext callbackContext, Integer callbackId) {
        this.callbackContext = callbackContext;
        this.callbackId = callbackId;
    }


    public void error(JSONObject jsonObject) {
        this.callbackContext.error(jsonObject);
        notifyObservers();
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    public Integer getCallbackId() {
        return callbackId;
    }

    protected void notifyObservers() {
        if (this.observer != null) observer.update(null, this);
    }

    public void setObserver(Observer observer) {
        // A later call replaces the earlier observer, since only one is kept.
        this.observer = observer;
    }

    public void success(JSONObject jsonObject) {
        this.callbackContext.success(jsonObject);
        notifyObservers();
    }

}
