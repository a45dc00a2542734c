// Stand-in for cloud.freevpn.core.JniHelper, the JNI helper of the bundled native library (not served here).
package cloud.freevpn.core;

import android.util.Log;

import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Native helpers for the VPN core. The native sendFd passes the tun descriptor itself over the
 * Unix socket (SCM_RIGHTS); Java cannot, so this one sends the descriptor's number as a text
 * line, which is what the stand-in tun2socks takes.
 */
public final class JniHelper {

    private static final String TAG = "JniHelper";

    private JniHelper() {
    }

    /**
     * Connects to the Unix domain socket at sockPath and sends fd.
     *
     * @return 0 when sent, -1 when the socket cannot be reached or written
     */
    public static int sendFd(int fd, String sockPath) {
        Path link = null;
        try {
            // A socket path may be longer than the 108 bytes the kernel takes, so it is reached
            // through a short link.
            link = Files.createTempDirectory("fd").resolve("s");
            Files.createSymbolicLink(link, Paths.get(sockPath));
        } catch (IOException e) {
            Log.w(TAG, "sendFd: no link to " + sockPath + ": " + e);
            return -1;
        }
        try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(link))) {
            ByteBuffer message = ByteBuffer.wrap((fd + "\n").getBytes(StandardCharsets.US_ASCII));
            while (message.hasRemaining()) {
                channel.write(message);
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "sendFd " + fd + " to " + sockPath + " failed: " + e);
            return -1;
        } finally {
            link.toFile().delete();
            link.getParent().toFile().delete();
        }
    }

    /** Asks the process to end (SIGTERM). */
    public static void sigtermCompat(Process process) {
        process.destroy();
    }

    /** Waits up to ms milliseconds for the process to end. */
    public static void waitForCompat(Process process, long ms) throws InterruptedException {
        process.waitFor(ms, TimeUnit.MILLISECONDS);
    }
}
