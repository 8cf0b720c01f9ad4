/*
 * Scales an image to a given width and height by drawing it through a scale transform into an RGB
 * buffer, then writes that buffer as a JPEG with the com.sun codec. saveScaled returns false only
 * when an IOException occurs, and the saved field keeps that last result.
 */
package py3d.ui;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JpegScaler
  {
    boolean saved;

    public boolean saveScaled (Image image, int width, int height, String filename)
    {
      saved = true;

      try
      {
        // Scale factors are target over source size; a 400x300 image saved at 200x150 gets 0.5 on
        // each axis.
        double imageWidth = (double) width / (double) image.getWidth (null);
        double imageHeight = (double) height / (double) image.getHeight (null);

        BufferedImage scaledImage = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);

        AffineTransform transform = new AffineTransform ();

        transform.scale (imageWidth, imageHeight);

        Graphics2D graphics = scaledImage.createGraphics ();
        graphics.drawImage (image, transform, null);

        OutputStream outputStream = new FileOutputStream (filename);
        JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder (outputStream);
        jpegEncoder.encode (scaledImage);

        outputStream.close ();
        graphics.dispose ();
      }
      catch (IOException ioEx)
      {
        saved = false;
      }

      return (saved);
    }
  }
