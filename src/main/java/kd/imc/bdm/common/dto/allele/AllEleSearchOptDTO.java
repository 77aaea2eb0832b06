package kd.imc.bdm.common.dto.allele;

/**
 * 全量发票查询条件
 */
public class AllEleSearchOptDTO {
}
