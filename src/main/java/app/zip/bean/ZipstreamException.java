/*
 * Checked exception copying a CoreException's message and numeric code, which getErrorCode
 * returns.
 */
package app.zip.bean;

public class ZipstreamException extends Exception {
  private int errorCode;

  public ZipstreamException(core.CoreException original){
    super(original.getMessage());
    errorCode = original.code;
  }

  public int getErrorCode(){
    return errorCode;
  }

}
