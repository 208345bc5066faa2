// Stand-in for a commercial Swing look-and-feel library (outside code that no registry serves); written from the callers in this tree.
package de.javasoft.plaf.synthetica;

/** A theme of the look and feel; this stand-in paints as its base. */
public class SyntheticaWhiteVisionLookAndFeel extends SyntheticaLookAndFeel
{
  private static final long serialVersionUID = 1L;
}
