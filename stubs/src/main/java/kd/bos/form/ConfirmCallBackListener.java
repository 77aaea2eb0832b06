/* Stand-in for the Kingdee Cosmic platform (kd.bos): the listener of a confirm box, by callback id. */
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
