package ch.veltavan.ivy.scripting.editor.completors;

import ch.veltavan.ivy.scripting.expander.TextWithPosition;
import ch.veltavan.util.Pair;

/**
 * Implementations split the text before the cursor into the preceding script and the expression
 * being completed, then list matching candidates.
 */
public interface IInscriptionAnalyzer {

  /** analyze script */
  public Object[] analyze(TextWithPosition script);

  /** extract the current script */
  public Pair<String, String> extractScript(TextWithPosition script);

  /** get the string representation for the ivy-object. */
  public String toString(Object ivyObject);

  /** Calculates the prefix to be used for search. */
  public String getSearchPrefix(TextWithPosition inscription);

}
