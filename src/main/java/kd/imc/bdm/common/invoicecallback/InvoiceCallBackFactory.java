/*
 * Keeps one fixed registry of nine IInvoiceCallBackService implementations, filled once by the
 * static initializer when the class loads. Every getService call returns that same list instance.
 */
package kd.imc.bdm.common.invoicecallback;

import java.util.ArrayList;
import java.util.List;

import kd.imc.bdm.common.invoicecallback.impl.BlankItemsCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.CqomsCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.FiBotpCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.FiInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceAllCallbackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceFillInCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.OcposInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.ProjectCloudCallBackServiceImpl;

public class InvoiceCallBackFactory {

    /**
     * Initial capacity 8 is below the nine entries added, so the list grows once while the static
     * block runs.
     */
    private static List<IInvoiceCallBackService> services = new ArrayList<>(8);

    static {
        // Insertion order here is the iteration order callers see, with InvoiceCallBackServiceImpl
        // first and BlankItemsCallBackServiceImpl last.
        services.add(new InvoiceCallBackServiceImpl());
        services.add(new InvoiceAllCallbackServiceImpl());
        services.add(new InvoiceFillInCallBackServiceImpl());
        services.add(new OcposInvoiceCallBackServiceImpl());
        services.add(new FiInvoiceCallBackServiceImpl());
        services.add(new FiBotpCallBackServiceImpl());
        services.add(new CqomsCallBackServiceImpl());
        services.add(new ProjectCloudCallBackServiceImpl());
        services.add(new BlankItemsCallBackServiceImpl());
    }

    /**
     * Returns the shared static list itself rather than a copy, so any change a caller makes to it
     * is seen by all later callers.
     */
    public static List<IInvoiceCallBackService> getService() {
        return services;
    }

}
