/*
 * Pins down how StringUtil builds quoted SQL lists and how it checks for null text and numbers.
 */
package com.zennoria.img.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void returnDBListQuotesEveryIdAfterMinusOne() {
        // Each id is quoted, with any inner quote doubled, after a leading '-1', so b'c becomes
        // 'b''c'; a null list gives just '-1'.
        assertEquals("'-1','a','b''c'", StringUtil.returnDBList(Arrays.asList("a", "b'c")));
        assertEquals("'-1','a','b''c'", StringUtil.returnDBList("a,b'c"));
        assertEquals("'-1'", StringUtil.returnDBList((java.util.List<String>) null));
    }

    @Test
    public void textThatIsNoNumberOrNullCountsAsAbsent() {
        // Text that does not parse as a whole number gives 0.
        assertEquals(0, StringUtil.getNullToZero("12a"));
        assertEquals(12, StringUtil.getNullToZero("12"));
        assertFalse(StringUtil.strIsNotNull("null"));
        assertTrue(StringUtil.strIsNotNull("0"));
    }
}
