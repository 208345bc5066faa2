package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits a macro text into the macros {@code <%= ... %>} and the plain text between them.
 */
public class IvyMacroScriptPartitionScanner extends RuleBasedPartitionScanner
{
  public static final String MACRO = "__ivyscript_macro";

  public IvyMacroScriptPartitionScanner()
  {
    setPredicateRules(new IPredicateRule[] {
        new MultiLineRule("<%", "%>", new Token(MACRO), (char) 0, true)
    });
  }
}
