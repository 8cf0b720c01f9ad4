// Stand-in for com.sun.image.codec.jpeg.JPEGCodec (gone from the JDK): hands on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/** Makes JPEG encoders that write with javax.imageio. */
public class JPEGCodec {
    public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
        return image -> {
            if (!ImageIO.write(image, "jpg", out)) throw new IOException("no JPEG writer");
        };
    }
}
