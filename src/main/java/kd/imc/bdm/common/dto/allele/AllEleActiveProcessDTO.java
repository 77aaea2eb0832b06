/*
 * Collects the outcome of enabling the all-electronic service across many taxpayers: a queried
 * total, a success count, sets of tax numbers for each failure kind, and lists of query records.
 * The constructor starts both counters at 0 and every collection empty, so callers can count and
 * add without null checks. The two description strings stay null until set. Getters hand out the
 * live collections, so adding to a returned set changes this object.
 */
package kd.imc.bdm.common.dto.allele;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AllEleActiveProcessDTO {
    /**
     * 待开启全电总数
     */
    private Integer totalQueryNum;
    /**
     * 成功开启全电
     */
    private Integer successNum;
    /**
     * 未认证信息说明
     */
    private String notAuthedDescription;
    /**
     * 未认证纳税人识别号
     */
    private HashSet<String> notAuthedTaxNos;
    /**
     * 未配置全电服务信息说明
     */
    private String notConfigAllEleDescription;
    /**
     * 未配置全电服务纳税人识别号
     */
    private HashSet<String> notConfigAllEleTaxNos;
    /**
     * 全电服务开启失败纳税人识别号
     */
    private HashSet<String> errorTaxNos;
    /**
     * 未认证集合
     */
    private List<AllEleQueryEpinfoDTO> notAuthedNameTaxNoEpInfos;

    /**
     * Second list of query records, kept apart from the unauthenticated ones; like every other
     * collection here it starts empty.
     */
    private List<AllEleQueryEpinfoDTO> noExistTaxNoEpInfos;

    /**
     * Pre-fills every collection and both counters so those getters never return null unless a
     * setter later passes null.
     */
    public AllEleActiveProcessDTO() {
        this.errorTaxNos = new HashSet<>();
        this.notAuthedTaxNos = new HashSet<>();
        this.notConfigAllEleTaxNos = new HashSet<>();
        this.notAuthedNameTaxNoEpInfos = new ArrayList<>();
        this.noExistTaxNoEpInfos = new ArrayList<>();
        this.totalQueryNum = 0;
        this.successNum = 0;
    }

    public Integer getTotalQueryNum() {
        return totalQueryNum;
    }

    public void setTotalQueryNum(Integer totalQueryNum) {
        this.totalQueryNum = totalQueryNum;
    }

    public String getNotAuthedDescription() {
        return notAuthedDescription;
    }

    public void setNotAuthedDescription(String notAuthedDescription) {
        this.notAuthedDescription = notAuthedDescription;
    }

    /**
     * Returns the set itself, not a copy; a HashSet ignores a tax number added twice, so its size
     * counts distinct numbers.
     */
    public HashSet<String> getNotAuthedTaxNos() {
        return notAuthedTaxNos;
    }

    public void setNotAuthedTaxNos(HashSet<String> notAuthedTaxNos) {
        this.notAuthedTaxNos = notAuthedTaxNos;
    }

    public String getNotConfigAllEleDescription() {
        return notConfigAllEleDescription;
    }

    public void setNotConfigAllEleDescription(String notConfigAllEleDescription) {
        this.notConfigAllEleDescription = notConfigAllEleDescription;
    }

    public HashSet<String> getNotConfigAllEleTaxNos() {
        return notConfigAllEleTaxNos;
    }

    public void setNotConfigAllEleTaxNos(HashSet<String> notConfigAllEleTaxNos) {
        this.notConfigAllEleTaxNos = notConfigAllEleTaxNos;
    }

    public HashSet<String> getErrorTaxNos() {
        return errorTaxNos;
    }

    public void setErrorTaxNos(HashSet<String> errorTaxNos) {
        this.errorTaxNos = errorTaxNos;
    }

    public Integer getSuccessNum() {
        return successNum;
    }

    /**
     * Boxed Integer: passing null here makes any later arithmetic on getSuccessNum() throw on
     * unboxing.
     */
    public void setSuccessNum(Integer successNum) {
        this.successNum = successNum;
    }

    public List<AllEleQueryEpinfoDTO> getNotAuthedNameTaxNoEpInfos() {
        return notAuthedNameTaxNoEpInfos;
    }

    public void setNotAuthedNameTaxNoEpInfos(List<AllEleQueryEpinfoDTO> notAuthedNameTaxNoEpInfos) {
        this.notAuthedNameTaxNoEpInfos = notAuthedNameTaxNoEpInfos;
    }

    public List<AllEleQueryEpinfoDTO> getNoExistTaxNoEpInfos() {
        return noExistTaxNoEpInfos;
    }

    public void setNoExistTaxNoEpInfos(List<AllEleQueryEpinfoDTO> noExistTaxNoEpInfos) {
        this.noExistTaxNoEpInfos = noExistTaxNoEpInfos;
    }
}
