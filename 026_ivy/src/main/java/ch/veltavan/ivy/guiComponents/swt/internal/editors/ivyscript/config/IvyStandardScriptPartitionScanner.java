/*
 * Partitions IvyScript so that comments and string literals can be colored apart from code. Block
 * comments may span lines and also end at the end of the input. Line comments end at the line
 * break. Strings stay on one line, and a backslash escapes the closing quote. At each position the
 * rules are tried in the order listed.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits an IvyScript into block comments, line comments, strings and the code between them.
 */
public class IvyStandardScriptPartitionScanner extends RuleBasedPartitionScanner
{
  public static final String COMMENT = "__ivyscript_comment";
  public static final String SINGLELINE_COMMENT = "__ivyscript_singleline_comment";
  public static final String STRING = "__ivyscript_string";

  public IvyStandardScriptPartitionScanner()
  {
    setPredicateRules(new IPredicateRule[] {
        new MultiLineRule("/*", "*/", new Token(COMMENT), (char) 0, true),
        new EndOfLineRule("//", new Token(SINGLELINE_COMMENT)),
        new SingleLineRule("\"", "\"", new Token(STRING), '\\')
    });
  }
}
