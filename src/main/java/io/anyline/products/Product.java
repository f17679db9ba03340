/*
 * Lists the products, each with the lower-case name it goes by, and maps names back to constants
 * through a lookup table built once when the class loads. fromString returns null for an unknown
 * name, and a null name throws NullPointerException because the backing map is a
 * ConcurrentHashMap.
 */
package io.anyline.products;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Enum of all anyline products.
 */
public enum  Product {
  BARCODE("barcode"),
  METER("meter"),
  UNIVERSAL_ID("universal_id"),
  MRZ("mrz"),
  GERMAN_ID_FRONT("german_id_front"),
  VIN("vin"),
  TIN("tin"),
  CONTAINER("container"),
  LICENSE_PLATE("license_plate"),
  OCR("ocr"),
  DOCUMENT("document"),
  JAPANESE_LANDING_PERMISSION("japanese_landing_permission");

  private final String productName;

  private static final Map<String, Product> productsByName;

  // maps each product name to its constant
  static {
    // The names are distinct, so each constant adds one entry; the map cannot be changed once it
    // is wrapped.
    ConcurrentHashMap<String, Product> map = new ConcurrentHashMap<>();

    for (Product product : Product.values()) {
      map.put(product.getProduct(), product);
    }

    productsByName = Collections.unmodifiableMap(map);
  }

  Product(String productName) {
    this.productName = productName;
  }

  @NonNull
  @Override
  public String toString() {
    // Returns the same name as getProduct, for example "license_plate" for LICENSE_PLATE.
    return productName;
  }

  public static Product fromString(String productName) {
    // Example: "vin" gives VIN, while "VIN" gives null, because the keys are lower case.
    return productsByName.get(productName);
  }

  public String getProduct() {
    return productName;
  }
}
