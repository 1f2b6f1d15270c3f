/*
 * Stand-in for the android-gif-drawable library (its native decoder is built for Android only and
 * does not load on a desktop JVM). It shows the GIF's first frame, decoded by BitmapFactory, and
 * plays no frames: start() only times the loops from the frame delays read from the file and calls
 * the listeners as each loop ends.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends BitmapDrawable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final long loopDurationMs;
    private int loopCount;
    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        this(res, readAll(res.openRawResource(id)));
    }

    private GifDrawable(Resources res, byte[] gif) throws IOException {
        super(res, firstFrame(gif));
        long duration = 0;
        int pos = 13;
        if ((gif[10] & 0x80) != 0) {
            pos += 3 << ((gif[10] & 0x07) + 1);
        }
        int delay = 0;
        while (pos < gif.length && gif[pos] != 0x3B) {
            if (gif[pos] == 0x21) {
                int label = gif[pos + 1] & 0xFF;
                if (label == 0xF9) {
                    delay = (gif[pos + 4] & 0xFF) | (gif[pos + 5] & 0xFF) << 8;
                } else if (label == 0xFF && new String(gif, pos + 3, 11, "US-ASCII").equals("NETSCAPE2.0")) {
                    loopCount = (gif[pos + 16] & 0xFF) | (gif[pos + 17] & 0xFF) << 8;
                }
                pos = skipSubBlocks(gif, pos + 2);
            } else if (gif[pos] == 0x2C) {
                int packed = gif[pos + 9] & 0xFF;
                pos += 10;
                if ((packed & 0x80) != 0) {
                    pos += 3 << ((packed & 0x07) + 1);
                }
                pos = skipSubBlocks(gif, pos + 1);
                // As browsers do, a delay under 2/100 s plays as 1/10 s.
                duration += (delay < 2 ? 10 : delay) * 10L;
                delay = 0;
            } else {
                throw new IOException("Malformed GIF");
            }
        }
        loopDurationMs = duration;
    }

    private static Bitmap firstFrame(byte[] gif) throws IOException {
        String header = gif.length > 13 ? new String(gif, 0, 6, "US-ASCII") : "";
        Bitmap bitmap = header.equals("GIF87a") || header.equals("GIF89a")
                ? BitmapFactory.decodeByteArray(gif, 0, gif.length) : null;
        if (bitmap == null) {
            throw new IOException("Not a GIF");
        }
        return bitmap;
    }

    private static int skipSubBlocks(byte[] gif, int pos) {
        while (pos < gif.length && gif[pos] != 0) {
            pos += (gif[pos] & 0xFF) + 1;
        }
        return pos + 1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * 0 plays forever; the file's NETSCAPE2.0 loop count is the default.
     */
    public void setLoopCount(int loopCount) {
        // Unlike the library, which throws IllegalArgumentException for a loop count outside 0 to
        // 65535, this stub stores any value unchecked. A negative count makes the test in
        // scheduleLoopEnd false after the first loop, so playback stops after one listener call,
        // as it would for a count of 1.
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!running) {
            running = true;
            scheduleLoopEnd(0);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleLoopEnd(final int loop) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (AnimationListener listener : listeners) {
                    listener.onAnimationCompleted(loop);
                }
                if (loopCount == 0 || loop + 1 < loopCount) {
                    scheduleLoopEnd(loop + 1);
                } else {
                    running = false;
                }
            }
        }, loopDurationMs);
    }
}
