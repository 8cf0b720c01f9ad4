// Stand-in for de.javasoft.plaf.synthetica.SyntheticaGreenDreamLookAndFeel (a commercial look and feel): the JDK's Metal look.
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.metal.MetalLookAndFeel;

/** Installs Metal in place of the Synthetica theme; the Synthetica UIManager keys are ignored. */
public class SyntheticaGreenDreamLookAndFeel extends MetalLookAndFeel {
    @Override
    public String getName() {
        return "SyntheticaGreenDream";
    }
}
