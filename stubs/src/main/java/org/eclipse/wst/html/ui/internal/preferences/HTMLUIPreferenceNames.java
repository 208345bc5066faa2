// Stand-in for the Eclipse HTML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.html.ui.internal.preferences;

/** Keys of the HTML editor's preferences. */
public final class HTMLUIPreferenceNames
{
  /** the characters after which content assist opens by itself */
  public static final String AUTO_PROPOSE_CODE = "autoProposeCode";

  private HTMLUIPreferenceNames()
  {
  }
}
