package kd.imc.bdm.common.constant.allele;

public class AllEleLonType {

    public static Integer AUTO_LOGIN = 1; // 自动登录接口的 longtype字段值

    public static Integer NOT_AUTO_LOGIN = 2;// 手动登录接口的 longtype字段值
}
