/*
 * Creates the JFace tokens that the IvyScript scanners attach to matched text. Each token wraps a
 * TextAttribute whose foreground comes from the shared color registry by key, with no background
 * and style 0, and every call returns a new Token. Keywords, constants, standard types and
 * primitive types all share the "java_keyword" color. The macro variants delegate to the plain
 * ones, except the macro default, which also sets the editor's default code font.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.syntaxhighlighting;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;

@SuppressWarnings("restriction")
public class IvyScriptSyntaxColoring
{
  private SharedTextColors fSharedTextColor;

  public IvyScriptSyntaxColoring(SharedTextColors sharedTextColors)
  {
    this.fSharedTextColor = sharedTextColors;
  }

  public Token createConstantToken()
  {
    return createToken("java_keyword");
  }

  public Token createKeywordToken()
  {
    return createToken("java_keyword");
  }

  /**
   * standard types are like "string" or "date"
   */
  public Token createStandardTypeToken()
  {
    return createToken("java_keyword");
  }
  
  /**
   * primitive types are like "int" or "boolean"
   */
  public Token createPrimitiveTypeToken()
  {
    return createToken("java_keyword");
  }
  
  public Token createDefaultToken()
  {
    return createToken("java_default");
  }

  public Token createStringToken()
  {
    return createToken("java_string");
  }

  public Token createSingleLineCommentToken()
  {
    return createToken("java_single_line_comment");
  }

  public Token createMultiLineCommentToken()
  {
    return createToken("java_multi_line_comment");
  }

  public Token createMacroDefaultToken()
  {
    // Unlike createToken, this also passes the editor's default code font, so plain macro text is
    // drawn in that font.
    return new Token(new TextAttribute(fSharedTextColor.getColor("java_default"), null, 0, IvyScriptEditor.getDefaultCodeFont()));
  }

  public Token createMacroConstantToken()
  {
    return createConstantToken();
  }

  public Token createMacroKeywordToken()
  {
    return createKeywordToken();
  }
  
  /**
   * standard types are like "string" or "date"
   */
  public Token createMacroStandardTypeToken()
  {
    return createStandardTypeToken();
  }
  
  public Token createMacroCommentToken()
  {
    // Macro text has only one comment token, so block comments also get the single-line comment
    // color.
    return createSingleLineCommentToken();
  }
  
  public Token createMacroStringToken()
  {
    return createStringToken();
  }

  private Token createToken(String colorKey)
  {
    // Background is null and style is 0, so only the foreground color differs between tokens.
    return new Token(new TextAttribute(fSharedTextColor.getColor(colorKey), null, 0));
  }

  public Token createDefaultTokenForMacro()
  {
    // Unlike createMacroDefaultToken, the token returned here carries no font.
    return createDefaultToken();
  }

}
