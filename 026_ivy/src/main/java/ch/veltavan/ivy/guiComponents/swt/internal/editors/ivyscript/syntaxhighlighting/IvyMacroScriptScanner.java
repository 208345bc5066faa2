/*
 * Builds the rules that color macro text: one word rule for keywords, standard types and
 * constants, then rules for double-quoted strings, line comments, block comments and whitespace.
 * Every token comes from the IvyScriptSyntaxColoring passed to the constructor. The keyword
 * detector may accept a word that is in no list, and such a word gets the macro default token.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * scanner for things like expression lang
 * 
 */
public class IvyMacroScriptScanner extends RuleBasedScanner
{

  private IvyScriptSyntaxColoring fSyntaxColoring;

  /**
   * The word arrays are declared below the constructor, but they are instance field initializers,
   * so they are filled before this body runs and the loops see their contents.
   */
  public IvyMacroScriptScanner(IvyScriptSyntaxColoring syntaxColoring)
  {
    this.fSyntaxColoring = syntaxColoring;

    List<IRule> rules = new ArrayList<IRule>();
    IToken defaultToken = fSyntaxColoring.createMacroDefaultToken();

    // IvyScript keywords
    WordRule wordrule = new WordRule(new IvyScriptKeywordDetector(), defaultToken);
    IToken keytoken = fSyntaxColoring.createMacroKeywordToken();
    for (int i = 0; i < fIvyScriptKeywords.length; i++) {
      wordrule.addWord(fIvyScriptKeywords[i], keytoken);
    }
    // WordRule keeps one token per word, so a word added a second time replaces its earlier token:
    // "List" ends up with the type token, and "true", "false" and "null" end up with the constant
    // token.
    IToken typeToken = fSyntaxColoring.createMacroStandardTypeToken();
    for (int i = 0; i < fStandardTypes.length; i++) {
      wordrule.addWord(fStandardTypes[i], typeToken);
    }
    IToken conToken = fSyntaxColoring.createMacroConstantToken();
    for (int i = 0; i < fConstants.length; i++) {
      wordrule.addWord(fConstants[i], conToken);
    }
    rules.add(wordrule);

    IToken string = fSyntaxColoring.createMacroStringToken();
    IToken comment = fSyntaxColoring.createMacroCommentToken();

    // String
    rules.add(new SingleLineRule("\"","\"",string,'\\'));

    // Comments
    rules.add(new EndOfLineRule("//", comment));
    // Line comments and block comments share one token, which uses the single-line comment color.
    rules.add(new MultiLineRule("/*","*/",comment));
    
    //Whitespaces
    rules.add(new WhitespaceRule(new IvyScriptWhitespaceDetector(), defaultToken));
    // The scanner tries the rules in this order and takes the first one that matches.
    setRules(rules.toArray(new IRule[rules.size()]));
  }

  /** the ivyScript keywords */
  private String[] fIvyScriptKeywords = { "IF", "if", "else", "for", "while", "break", "continue", "true", "false", "null", "List", "Array", "new", "instanceof", "as", "import", "try", "catch", "finally", "is"};

  /** the ivyScript standard types*/
  private String[] fStandardTypes = { "Boolean", "Date", "DateTime", "Time", "Duration", "Number", "String", "Record", "Recordset", "Xml", "Tree", "Binary" ,"List","File","Integer"};

  /** ivyScript constants */
  private String[] fConstants = { "null", "true", "false" };
}
