package py3d.wizard;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Vector;

/**
 * A line-based script file. Its description is held as leading "CONT=" lines, and tags in the text
 * are replaced when the file is filled in.
 */
public class LessonScript extends IniFile {

	// attributes needed to perform other operations
  public String lessonId;
	public String lessonTitle;

  public LessonScript() {
  }

	public LessonScript(String filePath, String lessonTitle) throws Exception {
  	super(filePath);
    this.lessonTitle = lessonTitle;
	}

	/**
	 * The check ignores case and runs after trimming. The text after the 5-character "CONT=" is
	 * kept. If the file is made only of CONT lines, or is empty, the result is "".
	 */
	public String readContinuation() {
		firstLine();
    String line;
  	/*
  	 * Lesson Description is at top of file and is tagged as follows:
  	 *   CONT=Lesson description can
  	 *   CONT=be multiple continuation lines
     */
    StringBuffer sb = new StringBuffer();
  	while ((line = nextLine()) != null) {
    	line = line.trim();
			if (line.toUpperCase().startsWith("CONT=") == false) {
      	return sb.toString();
      }
			sb.append(line.substring(5));
      sb.append('\n');
    }
    return "";
  }

  /**
   * The count starts at the first line, which matches the removal loop in insertDescription.
   */
  private int countContinuationLines() {
		firstLine();
    String line;
    int lines = 0;
    /*
     * Lesson Description is at top of file and is tagged as follows:
     *   CONT=Lesson description can
     *   CONT=be multiple continuation lines
     */
    while ((line = nextLine()) != null) {
      if (line.trim().toUpperCase().startsWith("CONT=") == false) {
        return lines;
      }
      lines++;
    }
    return lines;
  }

  public String readCopyright() {
    firstLine();
    String line;
  	/*
  	 * Copyright lines are tagged as follows:
  	 *   Copyright=First copyright line
  	 *   Copyright=Second copyright line
     */
    StringBuffer sb = new StringBuffer();
  	while ((line = nextLine()) != null) {
    	line = line.trim();
			if (line.toUpperCase().startsWith("COPYRIGHT=")) {
			sb.append(line.substring(10));
      	sb.append('\n');
      }
    }
    return sb.toString();
  }

  public void insertDescription(String description) {
  	// remove any description currently there
  	for (int l=countContinuationLines(); l>0; l--)
    	removeLine(l);
    // break the incoming text into discrete description lines
    Vector descriptionParts = new Vector();
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<description.length(); i++) {
    	char c = description.charAt(i);
      if (c == '\n') {
      	descriptionParts.addElement(sb.toString());
        sb = new StringBuffer();
      }
      else {
      	sb.append(c);
      }
    }
    // stick on the last line, if there is one
    if (sb.length() > 0) {
    	descriptionParts.addElement(sb.toString());
    }
    // all lines get the CONT entry, right after the first line
    for (int i=0; i<descriptionParts.size(); i++)
    	insertEntry(i+1, null, "Cont", (String)descriptionParts.elementAt(i));

    // a <LessonDescription> tag line is replaced by the description lines
		firstLine();
    String line;
  	// Each tag line is swapped for the full description. The description is therefore written both
  	// after line 0 and at every tag.
  	while ((line = nextLine()) != null) {
    	if (line.indexOf("<LessonDescription>") != -1) {
      	int index = getLineIndex();
        removeLine(index);
        for (int i=0; i<descriptionParts.size(); i++) {
      		insertEntry(index+i, null, "Cont", (String)descriptionParts.elementAt(i));
        }
      }
    }
  }

  public void writeHeader(String title, String id, String version) {
  	// replace the first line with the 3dz header information
    removeLine(0);
		insertEntry(0, null, "SCRIPT", title + "/ID=" + id + "/Version=" + version);
  	lessonId = id;
    // put the title in place of any <LessonTitle> tag
		firstLine();
    String line;
  	while ((line = nextLine()) != null) {
    	if (line.indexOf("<LessonTitle>") != -1) {
      	line = line.replace("<LessonTitle>", title);
        int index = getLineIndex();
        removeLine(index);
        insertLine(index, line);
      }
    }
  }

  public void replaceInLines(String search, String replace) {
		firstLine();
    String line;
  	while ((line = nextLine()) != null) {
    	if (line.indexOf(search) != -1) {
      	line = line.replace(search, replace);
        int index = getLineIndex();
        removeLine(index);
        insertLine(index, line);
      }
    }
  }

	public void saveTo(String path) throws Exception {
		// If a write fails, the writer is not closed.
		BufferedWriter writer = new BufferedWriter(new FileWriter(path));
    String line = firstLine();
    while (line != null) {
    	writer.write(line);
      writer.newLine();
      line = nextLine();
    }
    writer.close();
 	}

}
