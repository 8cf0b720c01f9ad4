package app.license;

import java.net.URL;

/**
 * Tagged value from a URLCacheWorker. The kind decides which getter returns real data.
 */
public class TypedValue {
  /**
   * Tag groups reuse the same numbers, so TAG_INT equals TAG_BOOL and TAG_STRING equals TAG_FLOAT.
   * hasKind cannot tell them apart.
   */
  public static int TAG_INT = 1;
  public static int TAG_OBJECT = 2;
  public static int TAG_STRING = 3;

  public static int TAG_UNSET = 0;
  public static int TAG_BOOL = 1;
  public static int TAG_LONG = 2;
  public static int TAG_FLOAT = 3;
  public static int TAG_CHAR = 4;
  public static int TAG_VOID = 5;
  public static int TAG_KIND_SIX = 6;

  public static int TAG_CODE_ZERO = 0;
  public static int TAG_CODE_ONE = 1;
  public static int TAG_LONG_TYPE = 2;
  public static int TAG_CODE_THREE = 3;
  public static int TAG_BYTE = 4;
  public static int TAG_CASE = 5;
  public static int TAG_CODE_SIX = 6;
  public static int TAG_CODE_SEVEN = 7;

  // Worker states, in the order a download passes them; a finished worker is DONE.
  public static int TAG_STARTING = 1;
  public static int TAG_CONNECTING = 2;
  public static int TAG_UP_TO_DATE = 3;
  public static int TAG_DOWNLOADING = 4;
  public static int TAG_DOWNLOADED = 5;
  public static int TAG_DONE = 6;
  public static int TAG_COMPLETED = TAG_DONE;
  public static int TAG_COMPLETE = TAG_DONE;

  // Worker errors, carried as the int of a string value.
  public static int TAG_CACHE_FILE_ERROR = 1;
  public static int TAG_READ_ERROR = 2;
  public static int TAG_UNREACHABLE = 3;
  public static int TAG_REFUSED = 4;
  public static int TAG_NOT_FOUND = 5;
  public static int TAG_IO_ERROR = 6;
  public static int TAG_ERROR = 7;

  private URLCacheWorker source; // object source it comes from
  private int kind = TypedValue.TAG_UNSET; // type of value
  private Object value; // actual value
  private Object extra; // extra data if needed

  /**
   * method : of (string value with an int as extra data)
   */
  public static TypedValue of(URLCacheWorker source,
      int val,
      String data) {
    TypedValue tv = new TypedValue();
    tv.kind = TypedValue.TAG_STRING;
    tv.source = source;
    tv.value = data;
    // The int is kept as extra data; only getInt reads it.
    tv.extra = new Integer(val);
    return tv;
  }

  /**
   * method : of (int value)
   */
  public static TypedValue of(URLCacheWorker source,
      int val) {
    TypedValue tv = new TypedValue();
    tv.kind = TypedValue.TAG_INT;
    tv.source = source;
    tv.value = new Integer(val);
    return tv;
  }

  /**
   * method : of (no value)
   */
  public static TypedValue of(URLCacheWorker source) {
    TypedValue tv = new TypedValue();
    tv.kind = TypedValue.TAG_OBJECT;
    tv.source = source;
    return tv;
  }

  /**
   * method : getSource()
   */
  public URLCacheWorker getSource() {
    return source;
  }

  /**
   * method : hasKind
   */
  public boolean hasKind(int actual) {
    // Plain int comparison against the stored kind.
    if (this.kind == actual) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * method : getString
   */
  public String getString() {
    String result = "";
    // Any kind other than string returns "".
    if(kind == TAG_STRING) result = (String) value;
    return result;
  }

  /**
   * method : getInt
   */
  public int getInt() {
    int result = -1;
    // Returns -1 unless the kind is string, so -1 is ambiguous with a stored -1.
    if(kind == TAG_STRING) result = ((Integer) extra).intValue();
    return result;
  }
  /**
   * method : matchesInt
   */
  public boolean matchesInt(int expected) {
    
    // A non-int kind reads as -1, so matchesInt(-1) is true for any non-int value.
    if(this.getIntValue() == expected) return true;
    return false;
  }

  /**
   * method : getIntValue
   */
  public int getIntValue() {
    int result = -1; 
    if(kind == TAG_INT) result = ((Integer) value).intValue();
    return result;
  }

  /*
   * method : getBaseFloat
   */
  public float getBaseFloat() {
    // This getter and the ones below read through source, which is null unless set by a factory.
    return source.getProgress();
  }
  /*
   * method : getDerivedFloat
   */
  public float getDerivedFloat() {
    return source.getOwner().getScore();
  }

  /*
   * method : getUrl
   */
  public URL getUrl() {
    return source.getUrl();
  }
  /*
   * method : getAltUrl
   */
  public URL getAltUrl() {
    return source.getCacheUrl();
  }

  /*
   * method : getInfo
   */
  public TestSuite getInfo() {
    return source.getOwner();
  }

  public boolean isFlag() {
    return source.isCached();
  } 
}
