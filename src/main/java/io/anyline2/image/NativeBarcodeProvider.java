package io.anyline2.image;

import android.util.Pair;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline.plugin.result.BarcodeResult;
import io.anyline2.Event;
import io.anyline2.model.AnylineYuvImage;

import java.util.List;

/**
 * A barcode reader outside the SDK (for example the platform's), handed in by the SDK's caller.
 * It reports each frame in which it found barcodes, together with the barcodes, to every listener
 * whose enabled formats hold theirs (null enables all formats).
 */
public interface NativeBarcodeProvider {

    void addNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> listener, List<BarcodeFormat> enabledFormats);

    void removeNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> listener);
}
