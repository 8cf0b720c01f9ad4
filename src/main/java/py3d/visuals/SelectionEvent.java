/*
 * Carries a PerformerVisuals choice along with an event source; the constructor leaves choice
 * null.
 */
package py3d.visuals;

import app.curve.PerformerVisuals;

import java.util.EventObject;

public class SelectionEvent extends EventObject {

   PerformerVisuals choice;
   public SelectionEvent(Object o) {
      super(o);
   }

   public PerformerVisuals getChoice() {
      return choice;
   }

}
