/*
 * Stand-in for the PNG encoder library the program was written against, which no package
 * registry serves. It does the real work: it reads the image's pixels and has the JDK's ImageIO
 * write them as a PNG.
 */
package net.sourceforge.mobilebio.png;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

public class Encoder
{
    public static byte[] toPNG(Image image) throws IOException
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        buffer.setRGB(0, 0, width, height, pixels, 0, width);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(buffer, "png", out);
        return out.toByteArray();
    }
}
