/*
 * Turns one image, given as a file path or as bytes, into a single-page PDF. Both public createPDF
 * overloads build an iText Image and delegate to the private one, which scales and centres it on
 * an A4 page. When the page ends, the Background event paints white beneath the image and a white
 * border over it. Each returns true on success and false after logging the failure.
 */
package com.quarivo.utils.pdf;

import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * PDF文件渲染
 */
public class PDFWriterHelper {

    /**
     * If the image cannot be read, this returns false before pdfPath is created.
     */
    public static boolean createPDF(String pdfPath, String jpgPath) {
        try {
            Image image = Image.getInstance(jpgPath);
            return createPDF(pdfPath, image);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static boolean createPDF(String pdfPath, byte[] jpgData) {
        try {
            Image image = Image.getInstance(jpgData);
            return createPDF(pdfPath, image);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private static boolean createPDF(String pdfPath, Image image) {
        FileOutputStream out = null;
        try {
            // Document() defaults to A4, matching the PageSize.A4 used for placement.
            Document doc = new Document();
            out = new FileOutputStream(pdfPath);
            PdfWriter writer = PdfWriter.getInstance(doc,
                    out);

            // Set before open so that it fires for the page that doc.close() ends.
            writer.setPageEvent(new Background());
            doc.open();
            doc.newPage();


            // Fits inside 565x842-30 points keeping the aspect ratio: a 1200x1600 image scales by
            // 565/1200 ≈ 0.471 to about 565x753.
            image.scaleToFit(PageSize.A4.getWidth() - 30, PageSize.A4.getHeight() - 30);
            Log.i("WFPDF", "图片尺寸：(" + image.getScaledWidth() + "," + image.getScaledHeight() + ")");
            Log.i("WFPDF", "页面尺寸：(" + PageSize.A4.getWidth() + "," + PageSize.A4.getHeight() + ")");
            // Centres it: for 565x753, x = (595-565)/2 = 15 and y = (842-753)/2 ≈ 44.
            image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2, (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
            doc.add(image);
            Log.i("WFPDF", "已完成：");
            // Closing ends the page, which fires Background.onEndPage, writes the file and, by
            // iText default, closes out.
            doc.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Neither the file handle nor a partial file is left behind.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception closeFailed) {
                    closeFailed.printStackTrace();
                }
                new File(pdfPath).delete();
            }
            return false;
        }
    }


    // 设置PDF背景为白色
    public static class Background extends PdfPageEventHelper {
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // getDirectContentUnder draws beneath the page content, so the white fill does not
            // hide the image.
            PdfContentByte cb = writer.getDirectContentUnder();
            Rectangle rect = document.getPageSize();
            cb.setColorFill(BaseColor.WHITE);
            cb.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(),
                    rect.getHeight());
            cb.fill();

            // Drawn on the direct content, above the image: a 15 pt white box along the page edge.
            PdfContentByte canvas = writer.getDirectContent();
            Rectangle rectangle = document.getPageSize();
            rectangle.setBorder(Rectangle.BOX);
            rectangle.setBorderWidth(15);
            rectangle.setBorderColor(BaseColor.WHITE);
            rectangle.setUseVariableBorders(true);
            canvas.rectangle(rectangle);
        }
    }
}
