/* Stand-in for the Kingdee Cosmic platform (kd.bos): a form view. */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    void showTipNotification(String message, Integer delay);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
                     ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps);
}
