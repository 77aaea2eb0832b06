package kd.imc.bdm.common.helper;

/**
 * 单元测试开关：系统属性 imc.unittest 为 true 时，调用方不访问外部服务
 */
public class UnitTestHelper {

    public static boolean isUnitTest() {
        return Boolean.getBoolean("imc.unittest");
    }
}
