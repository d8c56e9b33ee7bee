/*
 * Checks two input helpers from ToolsKt. isNull returns true and toasts its message for empty
 * text, and isNotPhone accepts an 11-digit mobile number but rejects a 10-digit one and a landline
 * number.
 */
package com.dorvino.phone.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void emptyTextIsReportedWithItsMessage() {
        assertTrue(ToolsKt.isNull("", "请填写姓名"));
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        // A single space does not count as empty, because the text is not trimmed.
        assertFalse(ToolsKt.isNull(" ", "请填写姓名"));
    }

    @Test
    public void onlyMobileNumbersPassThePhoneCheck() {
        assertFalse(ToolsKt.isNotPhone("13812345678", "手机号格式错误"));
        assertTrue(ToolsKt.isNotPhone("1381234567", "手机号格式错误"));
        assertTrue(ToolsKt.isNotPhone("010-12345678", "手机号格式错误"));
        // The last rejected number left its message as the latest toast.
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
    }
}
