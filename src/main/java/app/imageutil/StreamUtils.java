/*
 * Stream helpers. copyStream copies in chunks of the caller's buffer size and, after each chunk,
 * asks an optional ContinueCheck whether to go on. drain reads a stream to its end and then closes
 * it, and closeQuietly closes while swallowing any Exception. copyStream closes neither stream, so
 * the caller owns both.
 */
package app.imageutil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    private static final int COPY_BUFFER_SIZE = 32768;

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }

    public static boolean copyStream(InputStream inputStream, OutputStream outputStream, ContinueCheck continueCheck, int bufferSize) throws IOException {
        int available = inputStream.available();
        // When available() gives 0 or less, 512000 is used as the total reported to the check, so
        // copied may pass it.
        if (available <= 0) {
            available = 512000;
        }
        int total = available;
        byte[] buffer = new byte[bufferSize];
        // Checked before the first read so the caller can cancel at 0 bytes.
        if (shouldStop(continueCheck, 0, total)) {
            return false;
        }
        int copied = 0;
        while (true) {
            int read = inputStream.read(buffer, 0, bufferSize);
            if (read == -1) {
                break;
            }
            outputStream.write(buffer, 0, read);
            copied += read;
            if (shouldStop(continueCheck, copied, total)) {
                // Returns false without flushing what was already written.
                return false;
            }
        }
        outputStream.flush();
        return true;
    }

    public static void drain(InputStream inputStream) {
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        try {
            int read;
            do {
                read = inputStream.read(buffer, 0, COPY_BUFFER_SIZE);
            } while (read != -1);
            // The stream is closed on every path, and errors other than IOException are rethrown
            // after closing.
            closeQuietly(inputStream);
        } catch (IOException ignored) {
            closeQuietly(inputStream);
        } catch (Throwable th) {
            closeQuietly(inputStream);
            throw th;
        }
    }

    // Stops only when the check declines and less than 75% has been copied.
    private static boolean shouldStop(ContinueCheck continueCheck, int current, int total) {
        if (continueCheck != null && !continueCheck.shouldContinue(current, total)) {
            // Widened to long so current * 100 cannot overflow; e.g. 400000 of 512000 is 78%, so a
            // declining check no longer stops the copy.
            long percent = (long) current * 100 / total;
            if (percent < 75) {
                return true;
            }
        }
        return false;
    }

    public interface ContinueCheck {
        boolean shouldContinue(int current, int total);
    }
}
