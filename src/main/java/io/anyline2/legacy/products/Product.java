package io.anyline2.legacy.products;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names each supported product by a lowercase key. A static map built once from values() resolves
 * a key back to its constant.
 */
public enum Product {

    BARCODE("barcode"),
    METER("meter"),
    DIAL_METER("dial_meter"),
    UNIVERSAL_ID("universal_id"),
    MRZ("mrz"),
    GERMAN_ID_FRONT("german_id_front"),
    VIN("vin"),
    TIN("tin"),
    COMMERCIAL_TIRE_ID("commercial_tire_id"),
    TIRE_SIZE("tire_size"),
    CONTAINER("container"),
    CONTAINER_VERTICAL("container_vertical"),
    LICENSE_PLATE("license_plate"),
    OCR("ocr"),
    DOCUMENT("document"),
    JAPANESE_LANDING_PERMISSION("japanese_landing_permission"),
    VEHICLE_REGISTRATION_CERTIFICATE("vehicle_registration_certificate");

    private final String product;

    private static final Map<String, Product> productsByName;

    static {
        // Filled in the static block, which runs after all constants exist, so every key is
        // present before fromString can be called.
        ConcurrentHashMap<String, Product> productsByNameConcurrentMap = new ConcurrentHashMap<>();
        for (Product product : Product.values()) {
            productsByNameConcurrentMap.put(product.getProduct(), product);
        }

        productsByName = Collections.unmodifiableMap(productsByNameConcurrentMap);
    }

    Product(String product) {
        this.product = product;
    }

    public static Product fromString(String product) {
        // Returns null for an unknown key. A null key throws NullPointerException, because
        // ConcurrentHashMap rejects null lookups.
        return productsByName.get(product);
    }

    public String getProduct() {
        return product;
    }

    @Override
    public String toString() {
        // Returns the key instead of the constant name, so the string form round-trips through
        // fromString.
        return product;
    }
}
