package net.privomex.kaisengrades.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SRequestMuseumImage;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Client-side cache of registered museum-entry images. Images are pulled on demand (lazy, requested
 *  only when drawn) and turned into dynamic textures via the texture manager. */
public final class MuseumImages {

    private MuseumImages() {}

    /**
     * rl, w and h are the texture id and the source pixel size used for aspect-fit drawing.
     */
    private record Tex(ResourceLocation rl, int w, int h) {}

    private static final Map<UUID, Tex> CACHE = new HashMap<>();
    private static final Set<UUID> REQUESTED = new HashSet<>();
    private static final Set<UUID> KNOWN_EMPTY = new HashSet<>();

    /** Whether an image is cached (ready to draw). */
    public static boolean has(UUID id) { return CACHE.containsKey(id); }

    /** ResourceLocation to draw the image, or null if not ready. */
    public static ResourceLocation rl(UUID id) { Tex t = CACHE.get(id); return t == null ? null : t.rl(); }

    /** Source width of the cached image, or 0 if not ready. */
    public static int width(UUID id) { Tex t = CACHE.get(id); return t == null ? 0 : t.w(); }
    /** Source height of the cached image, or 0 if not ready. */
    public static int height(UUID id) { Tex t = CACHE.get(id); return t == null ? 0 : t.h(); }

    /** Request an entry's image from the server once (lazy fetch). */
    public static void ensure(UUID id) {
        // An id is requested at most once, until the server answers or the id is invalidated. Ids
        // known to be empty are never asked for again.
        if (id == null || CACHE.containsKey(id) || REQUESTED.contains(id) || KNOWN_EMPTY.contains(id)) return;
        REQUESTED.add(id);
        KaisenNetwork.sendToServer(new C2SRequestMuseumImage(id));
    }

    /** Drop a cached image so it is re-fetched. */
    public static void invalidate(UUID id) { CACHE.remove(id); REQUESTED.remove(id); KNOWN_EMPTY.remove(id); }

    /** Receive an entry's image (PNG bytes) from the server and register it. */
    public static void receive(UUID id, byte[] png) {
        // The pending mark is cleared first, so a failed decode is still recorded as an answer.
        REQUESTED.remove(id);
        if (png == null || png.length == 0) { KNOWN_EMPTY.add(id); return; }
        // Each entry id maps to a fixed texture path, so registering it again replaces the earlier
        // texture.
        ResourceLocation rl = register("museum/img_" + id.toString().replace("-", ""), png);
        // lastSize is shared, so it must be read right after this register call. A decode failure
        // is recorded as empty, which prevents endless re-requests.
        if (rl != null) CACHE.put(id, new Tex(rl, lastSize[0], lastSize[1])); else KNOWN_EMPTY.add(id);
    }

    /** Draw-ready ResourceLocation for a freshly-picked (not-yet-saved) image, or null on bad bytes. */
    public static ResourceLocation preview(byte[] png) { return register("museum/preview", png); }

    // width/height of the image most recently decoded by register()
    private static int[] lastSize = {0, 0};

    private static ResourceLocation register(String path, byte[] png) {
        try {
            NativeImage img = NativeImage.m_85058_(new ByteArrayInputStream(png));
            lastSize = new int[] {img.m_84982_(), img.m_85084_()};
            DynamicTexture tex = new DynamicTexture(img);
            ResourceLocation rl = new ResourceLocation("kaisengradesui", path);
            Minecraft.m_91087_().m_91097_().m_118495_(rl, tex);
            return rl;
        } catch (Exception e) {
            return null;
        }
    }
}
