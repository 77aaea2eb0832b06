/*
 * Checks the lookups by request path. A known path yields its description and its v4 websocket
 * push path. An unknown path yields an empty description and falls back to the v2 push path.
 */
package kd.imc.bdm.common.constant.allele;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The all-electronic interfaces by request path. */
class AllEleInterfaceTypeEnumTest {

    @Test
    void descriptionAndVersionByRequestPath() {
        assertEquals("电子税局数电票开具", AllEleInterfaceTypeEnum.getDescByRequestPath("/fpdk/etax/bill/invoice/create"));
        assertEquals("/bill-websocket/v4/invoicewebsocket/push",
                AllEleInterfaceTypeEnum.getVersionByRequestPath("/fpdk/etax/bill/invoice/create"));

        assertEquals("", AllEleInterfaceTypeEnum.getDescByRequestPath("/unknown"));
        assertEquals("/bill-websocket/v2/invoicewebsocket/push", AllEleInterfaceTypeEnum.getVersionByRequestPath("/unknown"));
    }
}
