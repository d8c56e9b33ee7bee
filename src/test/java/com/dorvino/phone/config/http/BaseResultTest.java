/*
 * Checks that BaseResult counts only the exact code string "0" as success, whatever the message:
 * empty, "00" and "1" all fail.
 */
package com.dorvino.phone.config.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseResultTest {
    @Test
    public void onlyCodeZeroIsSuccess() {
        assertTrue(new BaseResult("", "0").isSuccess());
        assertFalse(new BaseResult("", "").isSuccess());
        assertFalse(new BaseResult("", "00").isSuccess());
        assertFalse(new BaseResult("密码错误", "1").isSuccess());
    }
}
