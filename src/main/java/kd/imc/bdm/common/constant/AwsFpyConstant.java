package kd.imc.bdm.common.constant;

/**
 * 发票云（aws）接口常量
 */
public class AwsFpyConstant {

    /**
     * 发票云业务接口路径前缀，完整地址为：配置的发票云地址 + 前缀 + 请求类型
     */
    private static final String BILL_PATH = "/m3/bill/";

    private AwsFpyConstant() {
    }

    /**
     * 按请求类型取接口路径
     *
     * @param msgType 请求类型
     * @return 接口路径，如 /m3/bill/{msgType}
     */
    public static String getUrl(String msgType) {
        return BILL_PATH + msgType;
    }
}
