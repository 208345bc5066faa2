/*
 * Builds the rules for ordinary IvyScript text: one word rule that maps keywords, standard types,
 * primitive type names and constants to their tokens, plus a whitespace rule. Unlike the macro
 * scanner, it has no rules for strings or comments. Any other word the detector accepts gets the
 * plain default token.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Default scanner. Do not use this for macro, for macro use specific {@link IvyMacroScriptScanner}
 * 
 */
public class IvyStandardScriptScanner extends RuleBasedScanner
{
  private IvyScriptSyntaxColoring fSyntaxColoring;
  
  /**
   * As in the macro scanner, the word arrays are field initializers, static or instance, and are
   * filled before this body runs.
   */
  public IvyStandardScriptScanner(IvyScriptSyntaxColoring syntaxColoring)
  {
    this.fSyntaxColoring = syntaxColoring;

    List<IRule> rules = new ArrayList<IRule>();
    IToken defaultToken = fSyntaxColoring.createDefaultToken();

    // IvyScript keywords
    WordRule wordrule = new WordRule(new IvyScriptKeywordDetector(), defaultToken);
    IToken keytoken = fSyntaxColoring.createKeywordToken();
    for (int i = 0; i < fIvyScriptKeywords.length; i++)
    {
      wordrule.addWord(fIvyScriptKeywords[i], keytoken);
    }
    
    // java standard types
    IToken typeToken = fSyntaxColoring.createStandardTypeToken();
    for (int i = 0; i < fStandardTypes.length; i++)
    {
      wordrule.addWord(fStandardTypes[i], typeToken);
    }
    
    // java primitive types
    typeToken = fSyntaxColoring.createPrimitiveTypeToken();
    for (int i = 0; i < primitiveTypes.length; i++)
    {
      wordrule.addWord(primitiveTypes[i], typeToken);
    }
    
    // java constants
    IToken conToken = fSyntaxColoring.createConstantToken();
    for (int i = 0; i < fConstants.length; i++)
    {
      wordrule.addWord(fConstants[i], conToken);
    }
    rules.add(wordrule);
    
    // Whitespaces
    rules.add(new WhitespaceRule(new IvyScriptWhitespaceDetector()));
    setRules(rules.toArray(new IRule[rules.size()]));
  }
  
  /** the ivyScript keywords */
  private String[] fIvyScriptKeywords = { "IF", "if", "else", "for", "while", "break", "continue", "List", "Array", "new", "instanceof", "as", "import", "try", "catch", "finally", "is"};

  /** the ivyScript standard types*/
  private String[] fStandardTypes = { "Boolean", "Date", "DateTime", "Time", "Duration", "Number", "String", "Record", "Recordset", "Xml", "Tree", "Binary" ,"List","File","Integer"};

  /** ivyScript constants */
  private String[] fConstants = { "null", "true", "false" };

  private static String[] primitiveTypes = { "void", "boolean", "char", "byte", "short", "strictfp", "int", "long", "float", "double" };
}
