/*
 * Checks that NumberValidationUtil.getValidNumber returns the parsed double only inside the
 * inclusive range, and the message it throws for text that isn't a number.
 */
package io.anyline.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class NumberValidationUtilTest {

    @Test
    public void acceptsNumbersInTheInclusiveRangeOnly() {
        assertEquals(10.0, NumberValidationUtil.getValidNumber("10", 0, 10), 0);
        assertEquals("Invalid number: abc", assertThrows(RuntimeException.class,
                () -> NumberValidationUtil.getValidNumber("abc", 0, 10)).getMessage());
        // -1 lies inside -5..10, so negatives are refused apart from the lower bound.
        assertEquals("Negative numbers are not allowed: -1", assertThrows(RuntimeException.class,
                () -> NumberValidationUtil.getValidNumber("-1", -5, 10)).getMessage());
        assertThrows(RuntimeException.class, () -> NumberValidationUtil.getValidNumber("10.5", 0, 10));
    }
}
