/*
 * Lets a player write a new museum entry or edit an existing one, then sends it to the server. The
 * constructor fixes the entry id and the starting epoch. Widget setup fills the fields from the
 * existing entry, or leaves them blank for a new one. The image buttons stage a new or cleared
 * thumbnail in fields that save() sends along with the trimmed text. Rendering draws the labels
 * and a thumbnail box: it prefers a just-picked preview, falls back to the cached stored image
 * unless removal was pressed, and otherwise shows "no image".
 */
package net.privomex.kaisengrades.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SMuseumEdit;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.MuseumPayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Write or edit one museum entry: date, title, tags, a thumbnail, and a body.
 */
public class MuseumComposeScreen extends KaisenScreen {

    private static final int PANEL_W = 452;
    private static final int PANEL_H = 300;

    private final MuseumPayload.Entry existing;   // null = compose new
    private final UUID entryId;                    // preserved on edit, fresh on new
    private final UUID sectionId;                  // section the entry is saved into
    /**
     * Epoch seconds of the entry, or the moment a new screen was built. It prefills the date box
     * in UTC and is what save falls back to when the typed date does not parse.
     */
    private final long originalEpoch;

    private EditBox titleBox;
    private EditBox dateBox;
    private EditBox categoryBox;
    private EditBox playersBox;
    private MultiLineEditBox bodyBox;

    /** New bytes pending save; null = keep existing image (or none). */
    private byte[] newImage;
    /**
     * Set by Remove Image and reset by a fresh upload. It is sent with the save so a stored image
     * can be dropped even though newImage is null, and it stops render from showing the stored
     * thumbnail.
     */
    private boolean clearImage;
    /** Preview of a just-picked image. */
    private ResourceLocation previewRl;
    /**
     * Pixel size decoded from the picked bytes. It is 0x0 when decoding fails, which makes render
     * show "no image" even though previewRl is set.
     */
    private int previewW, previewH;

    public MuseumComposeScreen(MuseumPayload.Entry existing, UUID sectionId) {
        super(Component.m_237113_("Museum Entry"));
        this.existing = existing;
        // Editing keeps the id so the save overwrites the same entry. A new entry draws its random
        // id once, here, so pressing Save again reuses it instead of creating a duplicate.
        this.entryId = existing != null ? existing.id() : UUID.randomUUID();
        this.sectionId = sectionId;
        this.originalEpoch = existing != null ? existing.epoch() : Instant.now().getEpochSecond();
    }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        int x = panelLeft + 62;
        // Title on its own row; date and category share the next one.
        int fw = panelWidth - 76;
        int ty = panelTop + 34;
        titleBox = edit(x, ty, fw, existing != null ? existing.title() : "", 128);
        // Prefilled as an ISO year-month-day string in UTC, capped at 10 characters, which is
        // exactly that format's length; save parses it back with the same zone.
        dateBox = edit(x, ty + 22, 96,
                LocalDate.ofInstant(Instant.ofEpochSecond(originalEpoch), ZoneOffset.UTC).toString(), 10);
        categoryBox = edit(panelLeft + 232, ty + 22, panelWidth - 246,
                existing != null ? existing.category() : "", 40);
        // Player names are joined with ", " for display and are sent back on save as the raw
        // trimmed string.
        playersBox = edit(x, ty + 44, fw,
                existing != null ? String.join(", ", existing.playerNames()) : "", 256);

        // Body editor below the fields, left of the image column.
        bodyBox = new MultiLineEditBox(f_96547_, panelLeft + 14, ty + 70,
                panelWidth - 150, 118,
                Component.m_237113_("Write the story…"), Component.m_237113_("Body"));
        if (existing != null) bodyBox.m_240159_(existing.body());
        m_142416_(bodyBox);

        // Right column: image controls.
        int ix = panelLeft + panelWidth - 122;
        int iy = ty + 70;
        // The buttons sit below the 96 px thumbnail square that render draws at iy, so they start
        // at iy + 100.
        addButton(ix, iy + 100, 108, 16, "Upload Image", this::uploadImage);
        addButton(ix, iy + 118, 108, 16, "Remove Image", this::removeImage);

        int by = panelTop + panelHeight - 24;
        addButton(panelLeft + 10, by, 70, 18, "Save", this::save);
        addButton(panelLeft + 84, by, 70, 18, "Cancel",
                () -> KaisenNetwork.sendToServer(new C2SOpenMenu(C2SOpenMenu.Target.MUSEUM_EDIT)));
        if (existing != null) {
            addButton(panelLeft + panelWidth - 78, by, 68, 18, "Delete", this::delete);
        }

        if (existing != null && existing.hasImage()) {
            // Requests the stored thumbnail early so that render can later look up its texture and
            // size through MuseumImages by entryId.
            MuseumImages.ensure(entryId);
        }
    }

    private EditBox edit(int x, int y, int w, String value, int maxLen) {
        EditBox box = new EditBox(f_96547_, x, y, w, 16, Component.m_237113_(""));
        box.m_94199_(maxLen);
        box.m_94144_(value);
        m_142416_(box);
        return box;
    }

    private void uploadImage() {
        byte[] picked = MuseumImageUtil.pick();
        // A cancelled dialog or an unreadable file returns null and leaves any earlier staged
        // image or removal untouched.
        if (picked == null) return;
        newImage = picked;
        // A new pick overrides a pending removal.
        clearImage = false;
        previewRl = MuseumImages.preview(picked);
        int[] wh = decodeSize(picked);
        previewW = wh[0];
        previewH = wh[1];
    }

    private void removeImage() {
        // Drops both the staged bytes and their preview; with clearImage set, render shows "no
        // image" rather than the stored picture.
        newImage = null;
        clearImage = true;
        previewRl = null;
    }

    private void save() {
        long epoch;
        try {
            // Parses as midnight UTC of the typed day, so the time of day in the original epoch is
            // lost whenever the date parses.
            epoch = LocalDate.parse(dateBox.m_94155_().trim())
                    .atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        } catch (Exception e) {
            epoch = originalEpoch; // bad date keeps the original rather than losing the save
        }
        KaisenNetwork.sendToServer(new C2SMuseumEdit(C2SMuseumEdit.Type.SAVE, entryId, sectionId,
                epoch, titleBox.m_94155_().trim(), bodyBox.m_239249_().trim(),
                categoryBox.m_94155_().trim(), playersBox.m_94155_().trim(),
                newImage, clearImage));
        // Evicts the cached thumbnail so a later view loads whatever image the save produced.
        MuseumImages.invalidate(entryId);
    }

    private void delete() {
        KaisenNetwork.sendToServer(C2SMuseumEdit.delete(entryId));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, existing == null ? "New Museum Entry" : "Edit Museum Entry",
                panelLeft + 12, panelTop + 9, GOLD);

        int lx = panelLeft + 14;
        int ty = panelTop + 34;
        label(g, "Title", lx, ty + 4);
        label(g, "Date", lx, ty + 26);
        label(g, "Cat.", panelLeft + 206, ty + 26);
        label(g, "Players", lx, ty + 48);

        // Thumbnail box.
        int ix = panelLeft + panelWidth - 122;
        int iy = ty + 70;
        int box = 96;
        g.m_280509_(ix, iy, ix + box, iy + box, 0x18FFFFFF);
        frameBox(g, ix, iy, box, box);
        ResourceLocation rl = previewRl;
        int tw = previewW, th = previewH;
        // Falls back to the stored image only when no new image was picked, the entry has one, and
        // removal was not pressed.
        if (rl == null && existing != null && existing.hasImage() && !clearImage) {
            rl = MuseumImages.rl(entryId);
            tw = MuseumImages.width(entryId);
            th = MuseumImages.height(entryId);
        }
        // The positive-size check covers a failed decode or an image that is not loaded yet, and
        // keeps drawFit from dividing by zero.
        if (rl != null && tw > 0 && th > 0) {
            drawFit(g, rl, tw, th, ix + 2, iy + 2, box - 4, box - 4);
        } else {
            g.m_280056_(f_96547_, "no image", ix + box / 2 - f_96547_.m_92895_("no image") / 2,
                    iy + box / 2 - 4, SUBTLE, false);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    private void label(GuiGraphics g, String s, int x, int y) {
        g.m_280056_(f_96547_, s, x, y, GOLD_HOT, false);
    }

    private void frameBox(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, GOLD_DIM);
        g.m_280509_(x, y + h - 1, x + w, y + h, GOLD_DIM);
        g.m_280509_(x, y, x + 1, y + h, GOLD_DIM);
        g.m_280509_(x + w - 1, y, x + w, y + h, GOLD_DIM);
    }

    private void drawFit(GuiGraphics g, ResourceLocation rl, int texW, int texH,
                         int bx, int by, int bw, int bh) {
        // Uses the smaller ratio so the whole image fits. For example, a 128x64 texture in a 92x92
        // box gives min(0.71875, 1.4375) = 0.71875, a 92x46 draw, dx = bx and dy = by + 23.
        double scale = Math.min((double) bw / texW, (double) bh / texH);
        int dw = Math.max(1, (int) Math.round(texW * scale));
        int dh = Math.max(1, (int) Math.round(texH * scale));
        int dx = bx + (bw - dw) / 2;
        int dy = by + (bh - dh) / 2;
        g.m_280411_(rl, dx, dy, dw, dh, 0, 0, texW, texH, texW, texH);
    }

    /**
     * Decodes the bytes only to read width and height, then closes the native image to free its
     * memory. Any decode error yields {0, 0}.
     */
    private static int[] decodeSize(byte[] png) {
        try {
            NativeImage img = NativeImage.m_85058_(new ByteArrayInputStream(png));
            int[] wh = new int[]{img.m_84982_(), img.m_85084_()};
            img.close();
            return wh;
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }
}
