/*
 * Stand-in for the native core's ScanController (io.anyline2.core, a native library nobody
 * serves). It reads the plugin kind from the config's viewPluginConfig.pluginConfig and processes
 * one frame per process call on the caller's thread: it reports the brightness of the region of
 * interest through onInfo, and for barcode plugins decodes that region with ZXing and reports the
 * code's outline through onVisualFeedback and the result JSON with the frame through onResult.
 * It has no engine for the other plugin kinds and reports a skipped run for their frames. cancel
 * makes the frame in progress end without reporting more.
 */
package io.anyline2.core;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanController {

    public enum PluginType {
        BARCODE("barcodeConfig"),
        OCR("ocrConfig"),
        ID("universalIdConfig", "mrzConfig"),
        METER("meterConfig"),
        LICENSE_PLATE("licensePlateConfig"),
        TIN("tinConfig"),
        TIRE("tireSizeConfig", "commercialTireIdConfig");

        private final String[] configKeys;

        PluginType(String... configKeys) {
            this.configKeys = configKeys;
        }
    }

    private final PluginCallback callback;
    private final PluginType pluginType;
    private final String pluginId;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private volatile ROI roi = new ROI(0, 0, 0, 0);
    private volatile boolean cancelled;
    private volatile boolean deleted;

    /**
     * A config that is no JSON, lacks viewPluginConfig.pluginConfig, holds no plugin kind this
     * core knows, or names an unknown barcode format throws.
     */
    public ScanController(String jsonConfig, PluginCallback callback) throws AnylineException {
        this.callback = callback;
        try {
            JSONObject pluginConfig = new JSONObject(jsonConfig)
                    .getJSONObject("viewPluginConfig").getJSONObject("pluginConfig");
            pluginId = pluginConfig.optString("id");
            pluginType = findType(pluginConfig);
            JSONObject barcodeConfig = pluginConfig.optJSONObject("barcodeConfig");
            JSONArray formats = barcodeConfig == null ? null : barcodeConfig.optJSONArray("barcodeFormats");
            if (formats != null) {
                List<com.google.zxing.BarcodeFormat> possible = new ArrayList<>();
                for (int i = 0; i < formats.length(); i++) {
                    possible.add(com.google.zxing.BarcodeFormat.valueOf(formats.getString(i)));
                }
                hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw error("InvalidConfig", e.getMessage());
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    private static PluginType findType(JSONObject pluginConfig) throws AnylineException {
        for (PluginType type : PluginType.values()) {
            for (String key : type.configKeys) {
                if (pluginConfig.has(key)) {
                    return type;
                }
            }
        }
        throw error("InvalidConfig", "pluginConfig holds no plugin configuration this core knows");
    }

    /**
     * The frame is read, not kept: onResult gets a new RGBA image of the whole frame, with the
     * region of interest as cropRect in the result. A region of interest that lies outside the
     * frame throws.
     */
    public void process(AnylineImage image, boolean reportInfo) throws AnylineException {
        if (deleted) {
            throw error("InvalidState", "The scan controller was deleted");
        }
        try {
            run(image, reportInfo);
        } catch (JSONException e) {
            throw error("Internal", e.getMessage());
        }
    }

    private void run(AnylineImage image, boolean reportInfo) throws AnylineException, JSONException {
        cancelled = false;
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        ROI r = roi;
        int left = 0, top = 0, right = width, bottom = height;
        if (r.getWidth() > 0 && r.getHeight() > 0) {
            left = Math.max(0, r.getX());
            top = Math.max(0, r.getY());
            right = Math.min(width, r.getX() + r.getWidth());
            bottom = Math.min(height, r.getY() + r.getHeight());
        }
        if (right <= left || bottom <= top) {
            throw error("InvalidArgument", "The region of interest lies outside the "
                    + width + "x" + height + " frame");
        }
        byte[] luminance = image.getBuffer(AnylineImage.ColorFormat.GRAY);
        if (reportInfo) {
            long sum = 0;
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    sum += luminance[y * width + x] & 0xff;
                }
            }
            callback.onInfo(json(new JSONObject().put("name", "$brightness")
                    .put("value", sum / ((long) (right - left) * (bottom - top)))));
        }
        if (pluginType != PluginType.BARCODE) {
            callback.onRunSkipped(json(new JSONObject().put("code", "NoEngine")
                    .put("reason", "This core has no engine for plugin type " + pluginType)));
            return;
        }
        if (cancelled) {
            return;
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                luminance, width, height, left, top, right - left, bottom - top, false)));
        Result found;
        int[] box;
        try {
            found = new MultiFormatReader().decode(bitmap, hints);
            box = outline(bitmap.getBlackMatrix(), found.getResultPoints());
        } catch (ReaderException e) {
            return;
        }
        if (cancelled) {
            return;
        }
        // Corners in frame pixels, clockwise from the top-left one.
        int x0 = box[0] + left, y0 = box[1] + top, x1 = box[2] + left, y1 = box[3] + top;
        callback.onVisualFeedback(json(new JSONObject().put("squares", new JSONArray().put(new JSONObject()
                .put("tl", point(x0, y0)).put("tr", point(x1, y0))
                .put("br", point(x1, y1)).put("bl", point(x0, y1))))));
        JSONObject barcode = new JSONObject()
                .put("value", found.getText())
                .put("format", found.getBarcodeFormat().name())
                .put("coordinates", new JSONArray(new int[]{x0, y0, x1, y0, x1, y1, x0, y1}));
        String result = json(new JSONObject()
                .put("pluginID", pluginId)
                .put("barcodeResult", new JSONObject().put("barcodes", new JSONArray().put(barcode)))
                .put("cropRect", new JSONObject().put("x", left).put("y", top)
                        .put("width", right - left).put("height", bottom - top))
                .put("blobKey", UUID.randomUUID().toString()));
        if (!cancelled) {
            callback.onResult(new AnylineImage(image.getBuffer(AnylineImage.ColorFormat.RGBA),
                    AnylineImage.ColorFormat.RGBA, width, height), result);
        }
    }

    /**
     * The box around ZXing's result points, widened while the next row or column along a side
     * still holds a dark pixel, so it ends at the code's light margin: {left, top, right, bottom},
     * right and bottom exclusive. A 1D code has two points on one row, inside its start and stop
     * patterns; there each end first goes out along the row to the outermost bar, across light
     * gaps no wider than the widest between the points (the quiet zone beyond is wider).
     */
    private static int[] outline(BitMatrix black, ResultPoint[] points) throws NotFoundException {
        if (points == null || points.length == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        int w = black.getWidth(), h = black.getHeight();
        int x0 = w, y0 = h, x1 = 0, y1 = 0;
        for (ResultPoint p : points) {
            if (p == null) {
                continue;
            }
            int px = Math.min(w - 1, Math.max(0, (int) p.getX()));
            int py = Math.min(h - 1, Math.max(0, (int) p.getY()));
            x0 = Math.min(x0, px);
            y0 = Math.min(y0, py);
            x1 = Math.max(x1, px);
            y1 = Math.max(y1, py);
        }
        if (points.length == 2) {
            int widest = 0;
            for (int x = x0, gap = 0; x <= x1; x++) {
                gap = black.get(x, y0) ? 0 : gap + 1;
                widest = Math.max(widest, gap);
            }
            x0 = outermostBar(black, x0, -1, y0, widest);
            x1 = outermostBar(black, x1, 1, y0, widest);
        }
        boolean grew = true;
        while (grew) {
            grew = false;
            if (y0 > 0 && dark(black, x0, x1, y0 - 1, y0 - 1)) { y0--; grew = true; }
            if (y1 < h - 1 && dark(black, x0, x1, y1 + 1, y1 + 1)) { y1++; grew = true; }
            if (x0 > 0 && dark(black, x0 - 1, x0 - 1, y0, y1)) { x0--; grew = true; }
            if (x1 < w - 1 && dark(black, x1 + 1, x1 + 1, y0, y1)) { x1++; grew = true; }
        }
        return new int[]{x0, y0, x1 + 1, y1 + 1};
    }

    private static int outermostBar(BitMatrix black, int x, int step, int y, int widestGap) {
        for (int i = x + step, gap = 0; i >= 0 && i < black.getWidth() && gap <= widestGap; i += step) {
            gap = black.get(i, y) ? 0 : gap + 1;
            x = gap == 0 ? i : x;
        }
        return x;
    }

    private static boolean dark(BitMatrix black, int x0, int x1, int y0, int y1) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (black.get(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject point(int x, int y) throws JSONException {
        return new JSONObject().put("x", x).put("y", y);
    }

    private static String json(JSONObject object) {
        return object.toString();
    }

    public ROI getROI() {
        return roi;
    }

    /**
     * A width or height of 0 (or null) makes the whole frame the region of interest.
     */
    public void setROI(ROI roi) {
        this.roi = roi == null ? new ROI(0, 0, 0, 0) : roi;
    }

    public PluginType getPluginType() {
        return pluginType;
    }

    /**
     * The frame in progress, if any, reports nothing more; the next process call runs as usual.
     */
    public void cancel() {
        cancelled = true;
    }

    public void delete() {
        deleted = true;
    }

    private static AnylineException error(String code, String message) {
        JSONObject reason = new JSONObject();
        try {
            reason.put("code", code).put("message", String.valueOf(message));
        } catch (JSONException ignored) {
            // put only throws for non-finite numbers
        }
        return new AnylineException(json(reason));
    }
}
