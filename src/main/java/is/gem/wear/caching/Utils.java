/*
 * Copies an input stream to an output stream in 1024-byte chunks until end of stream; errors end
 * the copy silently and neither stream is closed.
 */
package is.gem.wear.caching;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int bufferSize = 1024;
            byte[] bytes = new byte[bufferSize];
            for (; ; ) {
                int count = is.read(bytes, 0, bufferSize);
                // read returns -1 at end of stream; a short read, say 300 bytes, writes just those
                // 300.
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {

        }
    }
}
