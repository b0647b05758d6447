/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer). The served builds of that
 * library load a native PDF library no JVM here can, so this keeps only the calls the app makes:
 * fromBytes(..).swipeHorizontal(..).enableSwipe(..).defaultPage(..).load(). Pages are drawn with
 * the platform's android.graphics.pdf.PdfRenderer, one under the other; where that renderer is not
 * available the view still holds the document bytes and its page count.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private final ScrollView scrollView;
    private final LinearLayout pagesLayout;
    private byte[] documentBytes;
    private int pageCount;
    private boolean swipeEnabled = true;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context) {
            @Override
            public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
                return swipeEnabled && super.onInterceptTouchEvent(ev);
            }
        };
        pagesLayout = new LinearLayout(context);
        pagesLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pagesLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public int getPageCount() {
        return pageCount;
    }

    public byte[] getDocumentBytes() {
        return documentBytes;
    }

    /**
     * Runs synchronously on the calling thread: pages and page count are ready when load()
     * returns, whereas the library's PDFView decodes the document in a background task and reports
     * through its listeners.
     */
    private void load(Configurator configurator) {
        documentBytes = configurator.bytes;
        swipeEnabled = configurator.enableSwipe;
        pagesLayout.removeAllViews();
        try {
            pageCount = render(configurator.bytes);
        } catch (IOException | RuntimeException | LinkageError e) {
            pageCount = countPages(configurator.bytes);
        }
        final int page = Math.max(0, Math.min(configurator.defaultPage, pagesLayout.getChildCount() - 1));
        if (pagesLayout.getChildCount() > 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, pagesLayout.getChildAt(page).getTop());
                }
            });
        }
    }

    /** Draws every page to a bitmap as wide as the view and returns the number of pages. */
    private int render(byte[] bytes) throws IOException {
        File file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            try {
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    ImageView pageView = new ImageView(getContext());
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    pagesLayout.addView(pageView);
                }
                return renderer.getPageCount();
            } finally {
                renderer.close();
                descriptor.close();
            }
        } finally {
            file.delete();
        }
    }

    /** Page objects ("/Type /Page", not "/Pages") in the document text. */
    private static int countPages(byte[] bytes) {
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    public class Configurator {
        private final byte[] bytes;
        private boolean enableSwipe = true;
        private int defaultPage;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /** Pages are laid out vertically only; horizontal paging is not part of this stand-in. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
