// The backend stand-in: the app's own backend server is not available, so this small server
// (plain JDK HttpServer + Gson) does its work. This file draws its PNG images (headless AWT).
package com.quarivo.stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** PNG images of the stand-in: the captcha, and the plain pictures the data file names. */
public class Images {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** A plain picture: a filled background with a centred caption (ASCII; no CJK font here). */
    static byte[] picture(int width, int height, String color, String text, boolean stamp) {
        BufferedImage img = new BufferedImage(width, height, stamp ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color c = parseColor(color);
        if (stamp) {
            // 印章：透明底上的圆环和文字
            g.setColor(c);
            g.setStroke(new BasicStroke(Math.max(2, width / 30f)));
            int m = width / 12;
            g.drawOval(m, m, width - 2 * m, height - 2 * m);
        } else {
            g.setColor(c);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.WHITE);
        }
        if (text != null && text.length() > 0) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(height / 4, width / Math.max(4, text.length())))));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(text, (width - fm.stringWidth(text)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        return png(img);
    }

    /** The captcha: the kept code, drawn with a little noise. */
    static byte[] captcha(String code) {
        int width = 120;
        int height = 44;
        Random r = new Random();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 240, 235));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.nextInt(160), r.nextInt(160), r.nextInt(160)));
            g.drawLine(r.nextInt(width), r.nextInt(height), r.nextInt(width), r.nextInt(height));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        int step = (width - 16) / Math.max(1, code.length());
        for (int i = 0; i < code.length(); i++) {
            AffineTransform old = g.getTransform();
            int x = 8 + i * step;
            g.rotate((r.nextDouble() - 0.5) * 0.5, x + step / 2.0, height / 2.0);
            g.setColor(new Color(20 + r.nextInt(100), 20 + r.nextInt(100), 60 + r.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), x, 32);
            g.setTransform(old);
        }
        g.dispose();
        return png(img);
    }

    static Color parseColor(String color) {
        try {
            return Color.decode(color);
        } catch (Exception e) {
            return new Color(0x3F7FD8);
        }
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
