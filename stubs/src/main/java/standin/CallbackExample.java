/*
 * The example: host code that does the platform's part and runs one invoice callback end to end. It sets the request
 * context, starts the stand-in server, stores a business system whose callback URL points at it and an issued
 * invoice (through the library's own save helper), builds a callback log, runs the factory's supporting service and
 * prints the response and what the business system received.
 */
package standin;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.invoicecallback.IInvoiceCallBackService;
import kd.imc.bdm.common.invoicecallback.InvoiceCallBackFactory;
import kd.imc.bdm.common.openapi.CallbackResponseVo;

public class CallbackExample {

    public static void main(String[] args) throws Exception {
        RequestContext.get().setOrgId(100L);
        RequestContext.get().setUserId("1");
        RequestContext.get().setTraceId("example-trace");
        StandInServer server = new StandInServer();
        try {
            DynamicObject system = BusinessDataServiceHelper.newDynamicObject("bdm_business_system");
            system.set("number", "DEMO_ERP");
            system.set("name", "演示业务系统");
            system.set("callbackurl", server.getBaseUrl() + "/bizsystem/DEMO_ERP");
            ImcSaveServiceHelper.save(system);

            DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            invoice.set("invoicecode", "044031900111");
            invoice.set("invoiceno", "12345678");
            invoice.set("invoicetype", "026");
            invoice.set("invoicestatus", "0");
            invoice.set("issuetype", "0");
            invoice.set("issuetime", new Date());
            invoice.set("buyername", "示例购方有限公司");
            invoice.set("salername", "示例销方有限公司");
            invoice.set("salertaxno", "91440300MA5FXXXX1X");
            invoice.set("invoiceamount", new BigDecimal("100.00"));
            invoice.set("totaltax", new BigDecimal("13.00"));
            invoice.set("totalamount", new BigDecimal("113.00"));
            invoice.set("systemsource", "DEMO_ERP");
            ImcSaveServiceHelper.save(invoice);

            CallbackLogVo log = new CallbackLogVo();
            log.setCallbackType("invoice");
            log.setBusinessFid((Long) invoice.getPkValue());
            log.setBusinessType(OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            log.setCallbackUrl(system.getString("callbackurl"));
            log.setInvoiceNo(invoice.getString("invoiceno"));
            log.setBusinessSystemCode("DEMO_ERP");

            for (IInvoiceCallBackService service : InvoiceCallBackFactory.getService()) {
                if (service.support(log)) {
                    CallbackResponseVo response = service.callBack(log, service.getInvoiceForCallBack(log));
                    System.out.println("service:  " + service.getClass().getSimpleName());
                    System.out.println("response: " + JSON.toJSONString(response));
                    System.out.println("received: " + server.businessSystem().received());
                    break;
                }
            }
        } finally {
            server.stop();
        }
    }
}
