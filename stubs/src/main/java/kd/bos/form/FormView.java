/* Stand-in for the Kingdee Cosmic platform (kd.bos): a form view that keeps what was shown on it. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final IDataModel model = new DataModel();
    private final List<String> tips = new ArrayList<>();
    private String confirmMessage;
    private MessageBoxOptions confirmOptions;
    private ConfirmCallBackListener confirmListener;
    private Map<Integer, String> confirmButtons;

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        // Only records the message and ignores delay; the platform shows a notification on the
        // client.
        tips.add(message);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        // Only records the arguments; detail and confirmTypes are ignored and no dialog appears.
        confirmMessage = msg;
        confirmOptions = options;
        confirmListener = listener;
        confirmButtons = btnNameMaps;
    }

    public List<String> getTips() {
        return tips;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public MessageBoxOptions getConfirmOptions() {
        return confirmOptions;
    }

    public ConfirmCallBackListener getConfirmListener() {
        return confirmListener;
    }

    public Map<Integer, String> getConfirmButtons() {
        return confirmButtons;
    }
}
