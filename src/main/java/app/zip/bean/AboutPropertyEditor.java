/*
 * Supplies the About entry that a visual builder shows for a bean: a one-line text and a custom
 * Swing HTML panel. getCustomEditor loads a key through LicenseInfo and checks it with
 * LicenseVerifier against a salt filled by Licensing. The verifier's result then decides whether
 * the HTML built in steps shows an evaluation notice or the first 40 characters of the key. Each
 * call creates a new pane and stores it in editorPane.
 */
package app.zip.bean;

import core.LicenseVerifier;
import core.Licensing;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JEditorPane;

public class AboutPropertyEditor extends PropertyEditorSupport {

/**
 * Build string shown in the About panel text as a version plus build number.
 */
public static final String version = "6.0.0.1578";

public boolean supportsCustomEditor() {
  return true;
}
/**
 * Short text a property sheet shows in place of opening the custom editor; the edition part comes
 * from LicenseInfo.
 */
public String getAsText() {
  return "IP*Works! ZIP V6 Java " + LicenseInfo.getEditionName() + " Edition - www.vendor.example";
}
/**
 * Holds the pane from the latest getCustomEditor call; each call replaces it.
 */
public JEditorPane editorPane;
public Component getCustomEditor() {
  // Starts at -1 so that an exception anywhere in the try block, which is swallowed, leaves a
  // nonzero result and the evaluation text is chosen.
  int status = -1;
  // Keeps a reference to the loaded key for the id display below; it starts as an empty array.
  byte[] status_ = new byte[0];
  try {
    byte[] license = LicenseInfo.loadKey();
    status_ = license;
    byte[] salt = new byte[17];
    Licensing.fillSalt(salt);
    status = LicenseVerifier.verify(license, salt, 0);
    // Replaces zero bytes among the first 40 key bytes with spaces so the printed id has no NUL
    // characters; this runs after verify, so verification sees the unchanged bytes, and status_
    // shows the change because it is the same array.
    for (int i = 0;i < 40; i++) {
      if (license[i] == 0) {
        license[i] = ' ';
      }
    }
  }
  catch (Exception ex) {
  }
  editorPane = new JEditorPane();
  editorPane.setText("jEditorPane1");
  editorPane.setContentType("text/html");
  String s = "<TABLE BORDER=0 WIDTH=500>";
  s += "<TR>";
  s += "<TD WIDTH=140 VALIGN=TOP><IMG SRC=\"http://www.vendor.example/img/jabout.gif\" WIDTH=110 HEIGHT=32 ALIGN=BOTTOM BORDER=0>";
  s += "<TD VALIGN=TOP COLSPAN=2><FONT FACE=sans-serif SIZE=-1><B>IP*Works! ZIP Java " + LicenseInfo.getEditionName() + " Edition Version 6.0 [Build 1578]</B><BR>";
  s += "Copyright (c) 2004 Example Vendor Ltd. - All rights reserved. - All rights reserved.";
  s += "<TR><TD COLSPAN=3>";
  s += "<HR ALIGN=CENTER SIZE=1 NOSHADE>";

  String evalMsg;
  // Any result other than 0, including the -1 left by a failure, selects the evaluation notice.
  if (0 != status) {
      evalMsg = s +
              "<FONT FACE=sans-serif SIZE=-1>" +
              "This application uses an evaluation version of IP*Works! ZIP Java " + LicenseInfo.getEditionName() + " Edition. You may use it for development purposes " +
              "as specified in the Licensing Agreement. A deployment license is required for distributing any applications that use " +
              "these components." +
              "<BR><BR>" +
              "<FONT FACE=sans-serif SIZE=-1>To obtain a deployment license, please contact any of the following:";
  } else {
      // Only a zero result shows the key: the first 40 characters of its bytes decoded with the
      // platform default charset.
      evalMsg = s + "<FONT FACE=sans-serif SIZE=-1>The license id for this software is: " +
              (new String(status_)).substring(0, 40) + "." +
              "<BR><BR>" +
              "<FONT FACE=sans-serif SIZE=-1>If you have any problems, questions, comments, please contact:";
  }

  String msg = evalMsg;
  msg += "<TR><TD COLSPAN=3><CENTER><TABLE BORDER=0 WIDTH=90%><TR>";
  msg += "<TD WIDTH=60%><FONT FACE=sans-serif SIZE=-1><B>Example Vendor Ltd.</B>";
  msg += "<TD><FONT FACE=sans-serif SIZE=-1>";
  msg += "<A HREF=\"http://www.vendor.example/?jbuilder\">www.vendor.example</A>";
  msg += "<TR>";
  msg += "<TD WIDTH=60% VALIGN=TOP><FONT FACE=sans-serif SIZE=-1>P.O. Box 1000";
  msg += "<BR>Springfield, ST 00000";
  msg += "<BR>U.S.A.";
  msg += "<TD VALIGN=TOP><FONT FACE=sans-serif SIZE=-1>sales@vendor.example";
  msg += "</TABLE></CENTER>";

  msg += "<TR><TD COLSPAN=3>";
  msg += "<HR ALIGN=CENTER SIZE=1 NOSHADE><FONT FACE=sans-serif SIZE=-1>";

  // Same status test as above, so the distribution reminder appears only with the evaluation
  // notice.
  if (0 != status){
      msg += "For distribution rules, please read carefully the terms of the Product Licensing Agreement.  Thank you for using our tools!";
  }
  msg += "</TABLE>";

  editorPane.setEditable(false);
  editorPane.setText(msg);
  // Fixed 520 by 365 pixel size, a little wider than the 500-pixel table it holds.
  editorPane.setSize(520, 365);
  return editorPane;
}


}
