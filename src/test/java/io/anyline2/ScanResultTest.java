/*
 * Checks that ScanResult reads its plugin result from the JSON and cuts the cropRect out of the
 * image. It also checks that a corrected result is reported as a JSON POST to the URL set on
 * CorrectedResultReporting, here a loopback HttpServer that records each request. A result without
 * a blobKey can't be reported.
 */
package io.anyline2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import io.anyline2.image.AnylineImage;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    @Test
    public void resultCropsItsCutoutAndReportsACorrection() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/corrected", exchange -> {
            // Records the method and body into the queue, so the test thread can wait for the
            // request.
            received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            CorrectedResultReporting.Factory.getInstance()
                    .setReportingUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/corrected");
            // A 3x2 RGBA image of 24 bytes, where each byte holds its own index.
            byte[] rgba = new byte[3 * 2 * 4];
            for (int i = 0; i < rgba.length; i++) rgba[i] = (byte) i;
            ScanResult result = new ScanResult(new AnylineImage(rgba, 3, 2),
                    "{\"pluginID\":\"p\",\"blobKey\":\"k1\",\"cropRect\":{\"x\":1,\"y\":1,\"width\":2,\"height\":1}}");
            assertEquals("p", result.getPluginResult().getPluginID());
            assertEquals(2, result.getPluginResult().getCropRect().getWidth());
            // cropRect (1,1,2,1): row 1 starts at byte 1*3*4 = 12 and column 1 adds 4, giving byte
            // 16; two pixels are 8 bytes, so bytes 16 to 24.
            assertArrayEquals(Arrays.copyOfRange(rgba, 16, 24), result.getCutoutImage().getData());

            result.reportCorrectedResult("fixed", "sig");
            // Waits up to 10 seconds; the request text is the method, a space, then the JSON body.
            String request = received.poll(10, TimeUnit.SECONDS);
            assertEquals("POST ", request.substring(0, 5));
            JSONObject sent = new JSONObject(request.substring(5));
            assertEquals("k1", sent.getString("blobKey"));
            assertEquals("fixed", sent.getJSONObject("correctedResult").getString("result"));
            assertEquals("sig", sent.getString("signature"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aResultWithoutBlobKeyCannotBeReported() throws Exception {
        // The JSON carries no blobKey, and reporting refuses with IllegalArgumentException.
        ScanResult result = new ScanResult(new AnylineImage(new byte[4], 1, 1), "{\"pluginID\":\"p\"}");
        assertThrows(IllegalArgumentException.class, () -> result.reportCorrectedResult("fixed"));
    }
}
