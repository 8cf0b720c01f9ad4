// Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder (gone from the JDK): writes through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/** Writes one image as JPEG to the stream it was made for. */
public interface JPEGImageEncoder {
    void encode(BufferedImage image) throws IOException;
}
