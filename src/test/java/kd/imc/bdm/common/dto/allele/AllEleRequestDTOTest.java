/*
 * Checks that serialising an AllEleRequestDTO to JSON keeps request_path under its snake_case
 * name, while operationType is absent even though it was set. Parsing the output back into a
 * JSONObject lets the test inspect keys instead of comparing raw strings.
 */
package kd.imc.bdm.common.dto.allele;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import org.junit.jupiter.api.Test;

/** The request sent to the all-electronic platform leaves operationType out. */
class AllEleRequestDTOTest {

    @Test
    void operationTypeIsNotSerialised() {
        AllEleRequestDTO dto = new AllEleRequestDTO();
        dto.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        dto.setOperationType("issue");

        JSONObject json = JSON.parseObject(JSON.toJSONString(dto));
        assertEquals("/fpdk/etax/bill/invoice/create", json.getString("request_path"));
        assertFalse(json.containsKey("operationType"));
    }
}
