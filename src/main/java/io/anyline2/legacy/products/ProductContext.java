package io.anyline2.legacy.products;

import android.content.Context;

import androidx.annotation.NonNull;

import io.anyline.Version;
import io.anyline2.legacy.trainer.AssetContext;

import org.json.JSONObject;

public final class ProductContext extends AssetContext {

    public ProductContext(@NonNull Context context, String assetVariant, Product product) {
        super(context, assetVariant);
        // Every constructor taking a Product stores its name under "product" so getProduct can map
        // it back.
        setParameter("product", product.getProduct());
    }

    public Product getProduct() {
        // Stored by the constructors as the product name; the JSON constructor relies on the JSON
        // holding it.
        String product = (String) contextParams.get("product");
        return Product.fromString(product);
    }

    public ProductContext(@NonNull Context context, String assetVariant, Product product, String region) {
        super(context, assetVariant, region);
        setParameter("product", product.getProduct());
    }

    public ProductContext(@NonNull Context context, String assetVariant, Product product, Version version) {
        // Delegates with a null region.
        this(context, assetVariant, product, version, null);
    }

    public ProductContext(@NonNull Context context, String assetVariant, Product product, Version version, String region) {
        super(context, assetVariant, version, region);
        setParameter("product", product.getProduct());
    }

     /* Instantiate an Update Context using only a JSON Object.
   * This allows us to read and instantiate the context
   * directly from the json file.
   *
   * e.g.
   * {
   *   "currentAssetVersion": "0.7.1.11",
   *   "currentContextParams": {
   *       "arch": "arm64-v8a",
   *       "region": "underground",
   *       "product": "meter",
   *       "os": "android"
   *       …
   *    }
   *   }
   *
   * @param context
   * @param jsonObject
   */
    public ProductContext(@NonNull Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }
}
