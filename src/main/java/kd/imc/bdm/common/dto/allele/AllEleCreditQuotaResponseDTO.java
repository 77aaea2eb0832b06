/*
 * Holds two credit-quota figures, total remaining and available remaining, kept as strings;
 * nothing here parses or checks them, so callers must convert before any arithmetic.
 */
package kd.imc.bdm.common.dto.allele;

public class AllEleCreditQuotaResponseDTO {
    /**
     * 剩余授信额度总额
     */
    private String totalVolume;
    /**
     * 剩余可用授信额度
     */
    private String availableVolume;

    public String getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(String totalVolume) {
        this.totalVolume = totalVolume;
    }

    public String getAvailableVolume() {
        return availableVolume;
    }

    public void setAvailableVolume(String availableVolume) {
        this.availableVolume = availableVolume;
    }
}
