/*
 * Pairs a login reply with a free-form map of extra parameters, filled by the two-argument
 * constructor or by setters after the empty one.
 */
package kd.imc.bdm.common.dto.allele;

import java.util.Map;

public class AllEleTaxPlatformResponseDTO {
    private AllEleLoginResponseDTO response;
    private Map<String, Object> customParams;

    public AllEleTaxPlatformResponseDTO() {}

    /**
     * Stores both references as given, so later changes to the caller's map show through
     * getCustomParams; either may be null.
     */
    public AllEleTaxPlatformResponseDTO(AllEleLoginResponseDTO response, Map<String, Object> customParams) {
        this.response = response;
        this.customParams = customParams;
    }

    public AllEleLoginResponseDTO getResponse() {
        return response;
    }

    public void setResponse(AllEleLoginResponseDTO response) {
        this.response = response;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
