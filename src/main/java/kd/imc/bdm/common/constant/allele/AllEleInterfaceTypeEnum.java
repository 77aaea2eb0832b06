/*
 * Lists the remote service endpoints. Each constant pairs a request path with a Chinese
 * description and the websocket path that goes with that call. The two static lookups search
 * values() one by one for an exact, case-sensitive match on the path. An unknown path gives an
 * empty description, while the websocket lookup falls back to the v2 push path.
 * ASYNC_ISSUE_INVOICE_QUERY's path has no leading slash, so a caller must pass it exactly as
 * written.
 */
package kd.imc.bdm.common.constant.allele;

/**
 * 全电 服务平台 接口地址
 */
public enum AllEleInterfaceTypeEnum {
    //红字确认单下载
    RED_CONFIRM_BILL_QUERY("/fpdk/etax/red/confirmBill/query","红字确认单下载","/bill-websocket/v2/invoicewebsocket/push")
    //红字确认单明细下载
    , RED_CONFIRM_BILL_DETAIL_QUERY("/fpdk/etax/red/confirmBill/detail/query","红字确认单明细下载","/bill-websocket/v2/invoicewebsocket/push")
    //红字确认单录入
    , RED_CONFIRM_BILL_APPLY("/fpdk/etax/bill/invoice/red/apply", "红字确认单录入","/bill-websocket/v2/invoicewebsocket/push")
    //#红字确认单撤销
    , RED_CONFIRM_BILL_REVOKE("/fpdk/etax/bill/invoice/redConfirmBill/revoke","红字确认单撤销","/bill-websocket/v2/invoicewebsocket/push")
    //#红字确认单确认或拒绝
    , RED_CONFIRM_BILL_UPDATE("/fpdk/etax/bill/invoice/redConfirmBill/update","红字确认单确认或拒绝","/bill-websocket/v2/invoicewebsocket/push")
    //#查询授信额度
    , QUERY_CREDIT_QUOTA("/fpdk/etax/openInvoice/creditLine/query","查询授信额度","/bill-websocket/v2/invoicewebsocket/push")
    //电子税局开票文件下载
    , DOWN_FILE("/fpdk/etax/open/invoice/download","电子税局开票文件下载","/bill-websocket/v2/invoicewebsocket/push")
    //电子税局数电票开具
    , OPEN_INVOICE("/fpdk/etax/bill/invoice/create", "电子税局数电票开具","/bill-websocket/v4/invoicewebsocket/push")
    //长轮询获取手动登录结果
    , GET_LOGIN_STATUS("/fpdk/etax/login/status", "长轮询获取手动登录结果","/bill-websocket/v2/invoicewebsocket/push")
    //电子税局登录检测
    , LOGIN_CHECK("/fpdk/etax/login/type","电子税局登录检测","/bill-websocket/v2/invoicewebsocket/push")
    //分页查询开票表头信息
    , PAGE_QUERY_INVOICE_BODY("/fpdk/etax/query/openInvoices","分页查询开票表头信息","/bill-websocket/v2/invoicewebsocket/push")
    //全量发票查询
    , PAGE_QUERY_FULL_INVOICE_BODY("/fpdk/queryFullInvoices","全量发票查询","/bill-websocket/v2/invoicewebsocket/push")
    //根据流水号查询发票
    , QUERY_INVOICE_BY_ORDERNO("/fpdk/etax/openInvoice/status/query","根据流水号查询发票","/bill-websocket/v2/invoicewebsocket/push")
    //更新基础那边发票的状态
    , UPDATE_INVOICE_STATUS("/fpdk/etax/openInvoice/status/update","更新基础那边发票的状态","/bill-websocket/v2/invoicewebsocket/push")
    //数电纸质发票作废
    , ELE_PAPER_INVOICE_CANCEL("/fpdk/etax/paper/invoice/cancel","数电纸质发票作废","/bill-websocket/v2/invoicewebsocket/push")
    //异步开票查询
    , ASYNC_ISSUE_INVOICE_QUERY("async/issue/invoice/query","异步开票查询","/bill-websocket/v4/invoicewebsocket/invoice/query");

    private String requestPath;
    private String desc;
    /**
     * Despite its name, version holds a websocket path, not a number. OPEN_INVOICE and
     * ASYNC_ISSUE_INVOICE_QUERY use v4 paths, and all the other constants use the v2 push path.
     */
    private String version;

    public String getRequestPath() {
        return requestPath;
    }
    public String getDesc() {
        return desc;
    }

    public String getVersion(){
        return version;
    }
    AllEleInterfaceTypeEnum(String requestPath, String desc, String version) {
        this.requestPath = requestPath;
        this.desc = desc;
        this.version = version;
    }

    /**
     * Returns the Chinese description for a request path. For example, "/fpdk/etax/login/type"
     * returns 电子税局登录检测, and an unknown or null path returns "".
     */
    public static String getDescByRequestPath(String requestPath){
        AllEleInterfaceTypeEnum[] values = AllEleInterfaceTypeEnum.values();
        for (AllEleInterfaceTypeEnum value : values) {
            // The stored path is the receiver of equals, so a null argument just compares false
            // for every constant instead of throwing.
            if( value.getRequestPath().equals(requestPath)) {
                return value.desc;
            }
        }
        return "";
    }

    /**
     * Returns the websocket path for a request path. For example, "/fpdk/etax/bill/invoice/create"
     * gives the v4 push path and "/fpdk/etax/login/status" gives the v2 one.
     */
    public static String getVersionByRequestPath(String requestPath){
        AllEleInterfaceTypeEnum[] values = AllEleInterfaceTypeEnum.values();
        for (AllEleInterfaceTypeEnum value : values) {
            if( value.getRequestPath().equals(requestPath)) {
                return value.version;
            }
        }
        // An unmatched path gets the same v2 push path that most constants carry, so callers never
        // receive null or an empty path here.
        return "/bill-websocket/v2/invoicewebsocket/push";
    }
}
