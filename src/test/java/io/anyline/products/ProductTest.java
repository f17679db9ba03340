/*
 * Checks that fromString of both Product enums finds every constant from its key (toString for
 * one, getProduct for the legacy one) and gives null for a string that is no key.
 */
package io.anyline.products;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ProductTest {

    @Test
    public void fromStringFindsEachProductByItsKeyOnly() {
        for (Product product : Product.values()) {
            assertSame(product, Product.fromString(product.toString()));
        }
        for (io.anyline2.legacy.products.Product product : io.anyline2.legacy.products.Product.values()) {
            assertSame(product, io.anyline2.legacy.products.Product.fromString(product.getProduct()));
        }
        // An unknown string yields null rather than an exception.
        assertNull(Product.fromString("JAPANESE_LANDING_PERMISSION"));
        assertNull(io.anyline2.legacy.products.Product.fromString("unknown"));
    }
}
