/*
 * Stand-in for the com.github.barteksc android-pdf-viewer library's PDFView (not to be had here): only the
 * members the app calls. It opens the file with Android's PdfRenderer and draws the pages one under the other
 * (dragging scrolls). Where PdfRenderer cannot open it (no native PDF support, e.g. off a device) the page count
 * is read from the file's page objects and the pages are drawn blank. Listeners are called during load().
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the file with PdfRenderer, keeps each page's size, and on every draw renders the pages in
 * view into fresh bitmaps stacked down the view, scrolled by an offset that drags move; nothing
 * shows until load() sets the configuration. Unlike the library, which renders with its own PDF
 * engine and zooms, this stub has no zoom and, where PdfRenderer fails, counts page objects in the
 * raw file and draws that many blank pages of one fixed size.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private ParcelFileDescriptor fd;
    private PdfRenderer renderer;
    private int[][] sizes = new int[0][];
    private Configurator config;
    private float offset, lastY;
    private int startPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage, spacing;
        private boolean fitEachPage;
        private OnErrorListener onError;
        private OnPageErrorListener onPageError;
        private OnRenderListener onRender;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** PdfRenderer draws a page's annotations for display either way. */
        public Configurator enableAnnotationRendering(boolean annotations) {
            return this;
        }

        /**
         * The handle is ignored here; the library attaches it to the view as a draggable scroll
         * thumb.
         */
        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int dp) {
            spacing = Math.round(dp * getResources().getDisplayMetrics().density);
            return this;
        }

        /**
         * The policy is ignored, and scale() always fits the whole page, whereas the library fits
         * pages by the policy given.
         */
        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator fitEachPage(boolean each) {
            fitEachPage = each;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRender = listener;
            return this;
        }

        public void load() {
            close();
            config = this;
            try {
                open(file);
            } catch (IOException | RuntimeException e) {
                close();
                if (onError != null) onError.onError(e);
                return;
            }
            offset = 0;
            startPage = defaultPage;
            invalidate();
            if (onRender != null) onRender.onInitiallyRendered(sizes.length);
        }
    }

    private void open(File file) throws IOException {
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            sizes = new int[renderer.getPageCount()][];
            for (int i = 0; i < sizes.length; i++) {
                try (PdfRenderer.Page p = renderer.openPage(i)) {
                    sizes[i] = new int[] { p.getWidth(), p.getHeight() };
                }
            }
        } catch (IOException | LinkageError | RuntimeException e) {
            renderer = null;
            sizes = new int[0][];
        }
        if (sizes.length == 0) {
            renderer = null;
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) throw new IOException("file not in PDF format");
            int n = 0;
            for (Matcher m = PAGE.matcher(text); m.find(); ) n++;
            if (n == 0) throw new IOException("no pages");
            sizes = new int[n][];
            for (int i = 0; i < n; i++) sizes[i] = new int[] { 612, 792 };
        }
    }

    private void close() {
        if (renderer != null) renderer.close();
        renderer = null;
        try {
            if (fd != null) fd.close();
        } catch (IOException ignored) {
        }
        fd = null;
        sizes = new int[0][];
    }

    /** The scale of page i into the view, the whole page in view (by the largest page unless each page fits). */
    private float scale(int i) {
        int w = sizes[i][0], h = sizes[i][1];
        if (!config.fitEachPage) for (int[] s : sizes) { w = Math.max(w, s[0]); h = Math.max(h, s[1]); }
        float sw = getWidth() / (float) w, sh = getHeight() / (float) h;
        return Math.min(sw, sh);
    }

    private int height(int i) {
        return Math.round(sizes[i][1] * scale(i));
    }

    private float total() {
        float t = 0;
        for (int i = 0; i < sizes.length; i++) t += height(i) + config.spacing;
        return t - config.spacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null || getWidth() == 0 || getHeight() == 0) return;
        for (int i = 0; i < Math.min(startPage, sizes.length); i++) offset += height(i) + config.spacing;
        startPage = 0;
        offset = Math.max(0, Math.min(offset, total() - getHeight()));
        float y = -offset;
        for (int i = 0; i < sizes.length && y < getHeight(); i++) {
            int w = Math.round(sizes[i][0] * scale(i)), h = height(i);
            if (y + h > 0 && w > 0 && h > 0) {
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.WHITE);
                if (renderer != null) {
                    try (PdfRenderer.Page p = renderer.openPage(i)) {
                        p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    } catch (RuntimeException e) {
                        if (config.onPageError != null) config.onPageError.onPageError(i, e);
                    }
                }
                canvas.drawBitmap(b, (getWidth() - w) / 2f, y, null);
                b.recycle();
            }
            y += h + config.spacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            offset += lastY - e.getY();
            invalidate();
        }
        lastY = e.getY();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }
}
