package py3d.toolpanels;

import javax.swing.JPanel;

/**
 * Panel of the text tools: the tool reads and sets the three box options and the import buttons
 * through these members, whichever panel the tool shows.
 */
public abstract class ToolPanel extends JPanel {

   /** Reloads the list of text box templates. */
   public abstract void clear();

   /**
    * isActive/setActive and isSelectable/setSelectable are getter and setter pairs. hasSelection
    * has no setter here, so only the panel decides it.
    */
   public abstract boolean isActive();

   public abstract void setActive(boolean state);

   public abstract boolean isSelectable();

   public abstract void setSelectable(boolean state);

   public abstract boolean hasSelection();

   public abstract void setEnabledState(boolean state);

   /** Enables or disables the import button at index. */
   public abstract void setEnabledAt(boolean state, int index);
}
