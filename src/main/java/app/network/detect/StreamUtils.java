/*
 * Reads a file stream as UTF-8 text, line by line, and returns the lines joined together.
 */
package app.network.detect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class StreamUtils {
    public static final Charset UTF_8 = 
        Charset.forName("UTF-8");

    public static String readStream(FileInputStream fileInputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader r = new InputStreamReader(fileInputStream, UTF_8);

        BufferedReader br = new BufferedReader(r);

        while (true) {
            String readLine = br.readLine();
            if (readLine == null) {
                return sb.toString();
            }
            // Line terminators are dropped and not re-added, so "a\nb" comes back as "ab". The
            // stream is left open for the caller to close.
            sb.append(readLine);
        }
    }
}
