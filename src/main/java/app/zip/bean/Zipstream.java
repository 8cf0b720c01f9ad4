/*
 * Bean facade over a ZipstreamEngine that compresses and decompresses byte arrays and wraps input
 * and output streams. The constructor registers with Licensing, builds the engine with this object
 * as its host, and applies defaults inside an initializing window. Those defaults close the base
 * stream, set level 4 and format 0, which is FORMAT_ZIP. Properties and operations read or write
 * the engine directly; setters and operations rethrow CoreException as ZipstreamException carrying
 * the engine's code.
 */
package app.zip.bean;

import core.CoreEngine;
import core.CoreException;
import core.EngineBase;
import core.EngineHost;
import core.Licensing;
import core.ZipstreamEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Zipstream implements EngineHost, Serializable {

/**
 * Transient, so default serialization skips it; setLicenseId and the license-id constructor
 * discard the value they receive.
 */
private transient String licenseId = null;
public String getProductName() { return "IP*Works! ZIP V6 Java " + LicenseInfo.getEditionName() + " Edition - www.vendor.example"; }
public void setLicenseId(String licenseId) { ; }


public static final int FORMAT_ZIP = 0;
public static final int FORMAT_GZIP = 1;
public static final int FORMAT_RAW = 2;

private ZipstreamEngine engine = null;
/**
 * Single transient listener slot: adding replaces any earlier listener, and removing clears it.
 */
private transient ZipstreamListener listener = null;
public Zipstream() {
  super();

  Licensing.register(38);

  try {
    // Passes this object for both host roles. The initializing flag set next is cleared after the
    // try block, once the defaults below are applied.
    engine = new ZipstreamEngine(this, this);

    ((EngineBase)engine).initializing = true;

    ((CoreEngine)engine).setDesktopEdition(LicenseInfo.getEditionCode() == LicenseInfo.DESKTOP);
    // Defaults: close the wrapped stream, compression level 4, and format 0, the same value as
    // FORMAT_ZIP.
    engine.closeBaseStream = true;
    engine.compressionLevel = 4;
    engine.streamFormat = 0;
  }
  catch (CoreException ex) {
  }

  ((EngineBase)engine).initializing = false;

}
/**
 * Delegates to the no-argument constructor; the id is not stored.
 */
public Zipstream(String licenseId) {
  this();
}
/**
 * Both state hooks are empty, so they neither write nor restore any engine setting.
 */
public void writeState(ObjectOutputStream oos) throws IOException { }
public void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException { }
public boolean isCloseBaseStream(){
  return engine.closeBaseStream;
}

public void setCloseBaseStream(boolean ics) throws ZipstreamException {
  try {
    engine.closeBaseStream = ics;
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}

public int getCompressionLevel(){
  return engine.compressionLevel;
}

public void setCompressionLevel(int icl) throws ZipstreamException {
  try {
    engine.compressionLevel = icl;
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}

public int getStreamFormat(){
  return engine.streamFormat;
}

/**
 * Takes any int and stores it unchecked in this class; the FORMAT_ constants 0 to 2 name the
 * expected values.
 */
public void setStreamFormat(int isf) throws ZipstreamException {
  try {
    engine.streamFormat = isf;
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}


/**
 * Delegates to the engine base's encodeString; engine errors surface as ZipstreamException with
 * the same code.
 */
public String encodeString(String s) throws ZipstreamException {
  try {
    return ((EngineBase)engine).encodeString(s);
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}

public byte[] compress(byte[] source) throws ZipstreamException {
  try {
    return engine.compress(source);
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}

public byte[] decompress(byte[] source) throws ZipstreamException {
  try {
    return engine.decompress(source);
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}

public OutputStream wrapOutputStream(OutputStream stream) throws ZipstreamException {
  try {
    return engine.wrapOutputStream(stream);
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}

public InputStream wrapInputStream(InputStream stream) throws ZipstreamException {
  try {
    return engine.wrapInputStream(stream);
  }
  catch (CoreException ex) {
    throw new ZipstreamException(ex);
  }
}


/**
 * Keeps only the latest listener and never throws the declared TooManyListenersException.
 */
public synchronized void addZipstreamListener(ZipstreamListener l) throws TooManyListenersException {
  listener = l;
}
/**
 * Clears the slot whatever listener is passed.
 */
public synchronized void removeZipstreamListener(ZipstreamListener l) {
  listener = null;
}


}
