/*
 * Holds two texts in text areas and reads or writes them as a COVR chunk: a flag byte, then each
 * text as an unsigned short length followed by one byte per character. load expects its tag to be
 * consumed already, while save writes the tag itself and writes nothing when both texts are empty.
 * getText and setText pick an area by the number 1 or 2.
 */
package app.curve;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JTextArea;

public class TextPair
{

  /**
   * Static, so every instance writes the same flag byte; load reads that byte without storing it.
   */
  static int flags = 0;

  JTextArea firstArea = new JTextArea();
  JTextArea secondArea = new JTextArea();

  synchronized void load(DataInputStream in) throws IOException
  {
    int dataLength = in.readInt();
    in.readByte();

    int length = in.readUnsignedShort();
    StringBuffer firstText = new StringBuffer(length);
    for (int n = 0; n < length; n++)
      firstText.append((char)(in.readByte() & 0xFF));
    firstArea.setText(firstText.toString());

    length = in.readUnsignedShort();
    StringBuffer secondText = new StringBuffer(length);
    for (int n = 0; n < length; n++)
      secondText.append((char)(in.readByte() & 0xFF));
    secondArea.setText(secondText.toString());
  }

  synchronized void save(DataOutputStream out) throws IOException
  {
    // nothing to save when both texts are empty
    if (sizeInBytes() == 5)
      return;

    out.writeBytes("COVR");
    out.writeInt(sizeInBytes());
    out.writeByte(flags);

    String firstText = firstArea.getText();
    out.writeShort(firstText.length());
    for (int n = 0; n < firstText.length(); n++)
      out.writeByte((byte)firstText.charAt(n));

    String secondText = secondArea.getText();
    out.writeShort(secondText.length());
    for (int n = 0; n < secondText.length(); n++)
      out.writeByte((byte)secondText.charAt(n));
  }

  /**
   * Body length after the int field: flag byte, two shorts, one byte per char. Two empty texts
   * give 1 + 2 + 2 = 5, which save treats as nothing to write.
   */
  private int sizeInBytes()
  {
    return 1 + 2 + 2 + firstArea.getText().length() + secondArea.getText().length();
  }

  public String getText(int n)
  {
    String text = "";

    // Any n other than 1 or 2 returns an empty string, and setText ignores it.
    if (n == 1)
      text = firstArea.getText();
    if (n == 2)
      text = secondArea.getText();

    return text;
  }

  public void setText(String text, int n)
  {
    if (n == 1)
      firstArea.setText(text);
    if (n == 2)
      secondArea.setText(text);
  }
}
