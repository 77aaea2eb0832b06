/*
 * Checks message lookup by code in RpaErrorType, whether a code counts as an RPA error, and which
 * messages count as issue failures.
 */
package kd.imc.bdm.common.message.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Error codes and their messages. */
class RpaErrorTypeTest {

    @Test
    void messageOfACode() {
        assertEquals("成功", ErrorType.SUCCESS.getName());
        assertEquals("电子税局登录状态已失效，可发起重新开票并完成登录验证操作", RpaErrorType.getMessageByCode("91300"));
    }

    @Test
    void errorCodesAndIssueFailures() {
        // An unknown code gives an empty message rather than null. The success code, the fail code
        // and the empty string are not RPA errors; 91338 and 91339 count as issue failures but
        // 91400 does not.
        assertEquals("", RpaErrorType.getMessageByCode("0999"));
        assertTrue(RpaErrorType.containError("91400"));
        assertFalse(RpaErrorType.containError(ErrorType.SUCCESS.getCode()));
        assertFalse(RpaErrorType.containError(""));
        assertFalse(RpaErrorType.containError(ErrorType.FAIL.getCode()));

        assertTrue(RpaErrorType.issueFail(RpaErrorType.RPA_91338_INV_NO_MATCH.getMessage()));
        assertTrue(RpaErrorType.issueFail(RpaErrorType.getMessageByCode("91339")));
        assertFalse(RpaErrorType.issueFail(RpaErrorType.RPA_91400_NOT_AUTH.getMessage()));
    }
}
