/*
 * Base for source edits that pair a message with a regular expression and an edit step working on
 * a Rewrite. Subclasses record AST changes through the shared ASTRewrite and report in an Edit how
 * many changes they recorded.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.Document;

abstract class SearchAndEdit
{
  private final String message;
  private final Pattern searchPattern;

  protected SearchAndEdit(String message, String searchPattern)
  {
    this.message = message;
    // Compiling in the constructor makes an invalid pattern fail with PatternSyntaxException when
    // the edit object is built.
    this.searchPattern = Pattern.compile(searchPattern);
  }
  
  String message()
  {
    return message;
  }
  
  Pattern searchPattern()
  {
    return searchPattern;
  }
  
  abstract Edit edit(Rewrite rewrite) throws Exception;
  
  static final class Edit
  {
    private final String message;
    private final int changes;

    Edit(String message, int changes)
    {
      this.message = message;
      this.changes = changes;
    }

    String message()
    {
      return this.message;
    }
    
    int changes()
    {
      return this.changes;
    }
  }
  
  /**
   * Bundles the text document, the rewrite that collects changes and the root node that subclasses
   * visit.
   */
  static final class Rewrite
  {
    private final ASTRewrite astRewrite;
    private final Document document;
    private final ASTNode rootNode;

    Rewrite(Document document, ASTRewrite astRewrite, ASTNode rootNode)
    {
      this.document = document;
      this.astRewrite = astRewrite;
      this.rootNode = rootNode;
    }

    Document document()
    {
      return document;
    }

    ASTRewrite astRewrite()
    {
      return astRewrite;
    }

    ASTNode rootNode()
    {
      return rootNode;
    }

    /**
     * New nodes are created from the rewrite's own AST, so they belong to the tree they are placed
     * into.
     */
    AST ast()
    {
      return astRewrite.getAST();
    }
  }
}
