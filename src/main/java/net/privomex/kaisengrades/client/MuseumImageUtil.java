package net.privomex.kaisengrades.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** Desktop file picker + PNG shrink for museum images. */
public final class MuseumImageUtil {

    /** Longest edge after downscaling, in pixels. */
    public static final int MAX_DIM = 128;
    /** PNG payload cap in bytes. */
    public static final int MAX_BYTES = 28_000;

    private MuseumImageUtil() {}

    /**
     * Open the native file chooser and return a compressed PNG's bytes, or null
     * if cancelled or the file is unreadable.
     */
    public static byte[] pick() {
        String path;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Five slots for the five patterns. flip() sets the limit to what was written before
            // the buffer is passed on.
            PointerBuffer filters = stack.mallocPointer(5);
            filters.put(stack.UTF8("*.png")).put(stack.UTF8("*.jpg"))
                    .put(stack.UTF8("*.jpeg")).put(stack.UTF8("*.gif")).put(stack.UTF8("*.bmp"));
            filters.flip();
            path = TinyFileDialogs.tinyfd_openFileDialog(
                    "Choose a museum image", "", filters, "Image files", false);
        }
        if (path == null) return null;
        try {
            byte[] fileBytes = Files.readAllBytes(Paths.get(path));
            NativeImage src = NativeImage.m_85058_(new ByteArrayInputStream(fileBytes));
            // encodeThumb closes src in every case.
            return encodeThumb(src);
        } catch (Throwable t) {
            // Unreadable or unsupported file: treated as no pick.
            return null;
        }
    }

    /** Downscale + compress; steps the edge down until the PNG fits the cap. */
    private static byte[] encodeThumb(NativeImage src) throws IOException {
        NativeImage img = null;
        try {
            img = downscale(src, MAX_DIM);
            byte[] png = img.m_85121_();
            // Edge sizes tried are 128, then 96, 72 and 48. After 48 the loop stops, so the result
            // can still exceed MAX_BYTES.
            int dim = MAX_DIM - 32;
            while (png.length > MAX_BYTES && dim >= 48) {
                NativeImage smaller = downscale(img, dim);
                // downscale may return its input unchanged. Only a replaced intermediate is closed
                // here; src is left to the finally block.
                if (smaller != img) { if (img != src) img.close(); img = smaller; }
                png = img.m_85121_();
                dim -= 24;
            }
            return png;
        } finally {
            if (img != null && img != src) img.close();
            src.close();
        }
    }

    /** Downscale so the longest edge is at most maxDim. */
    private static NativeImage downscale(NativeImage img, int maxDim) {
        int w = img.m_84982_(), h = img.m_85084_();
        // This returns the same instance, so callers must compare references before closing.
        if (Math.max(w, h) <= maxDim) return img;
        double scale = (double) maxDim / Math.max(w, h);
        int nw = Math.max(1, (int) Math.round(w * scale));
        int nh = Math.max(1, (int) Math.round(h * scale));
        NativeImage target = new NativeImage(nw, nh, false);
        img.m_85034_(0, 0, w, h, target);
        return target;
    }
}
