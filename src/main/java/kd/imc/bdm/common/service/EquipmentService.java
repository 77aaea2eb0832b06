package kd.imc.bdm.common.service;

/**
 * @Description : 设备相关接口 
 */
@Deprecated
public class EquipmentService {
}
