// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer): the PDF view. There is no PDF
// renderer here; load() only records the file and the display settings, the view stays blank.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public class PDFView extends FrameLayout {

    private File file;
    private boolean annotationRendering;
    private boolean antialiasing;
    private boolean nightMode;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * The file given to the last load(), or null.
     */
    public File getFile() {
        return file;
    }

    public class Configurator {

        private final File file;
        private boolean annotationRendering = false;
        private boolean antialiasing = true;
        private boolean nightMode = false;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.annotationRendering = annotationRendering;
            PDFView.this.antialiasing = antialiasing;
            PDFView.this.nightMode = nightMode;
            invalidate();
        }
    }
}
