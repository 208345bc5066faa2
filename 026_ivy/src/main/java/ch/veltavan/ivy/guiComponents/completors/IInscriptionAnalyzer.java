/*
 * Contract for analysing a script at a given line, rendering the resulting nodes and their help
 * text, and cycling the visibility level in use.
 */
package ch.veltavan.ivy.guiComponents.completors;

import ch.veltavan.util.Pair;

public interface IInscriptionAnalyzer
{
  public Object[] analyze( String script, int lineNo );

  public Pair<String, String> extractScript( String script, int lineNo );

  public String toString( Object node );

  public void cycleVisibilityLevel();

  public String getVisibilityLevelName();

  public String getHelpText( Object node );

  public String getSearchPrefix( String inscription, int lineNo );
}
