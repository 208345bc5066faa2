package ch.veltavan.ivy.java.conversion;

import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.Document;

/**
 * Generic base class. Implementing classes must perform a search based on a
 * String and finally make the requested edit through the {@link ASTRewrite}
 * engine.
 */
@SuppressWarnings("rawtypes")
abstract class SearchAndEdit
{
  /**
   * Human readable message which descibes the search pattern and the performed
   * edit.
   */
  private final String message;

  /**
   * RegEx search pattern to find text in documents.
   */
  private final Pattern searchPattern;

  /**
   * An immutable input class with the necessary input parameters for conversion.
   */
  static final class Rewrite
  {
    private final Document document;
    private final ASTRewrite astRewrite;
    private final ASTNode rootNode;

    /**
     * Stores the references as given; the document, rewrite and root node are not copied, so
     * changes made through them reach the caller's objects.
     */
    Rewrite(Document document, ASTRewrite ast, ASTNode rootNode)
    {
      this.document = document;
      this.astRewrite = ast;
      this.rootNode = rootNode;
    }

    Document document()
    {
      return this.document;
    }

    ASTRewrite astRewrite()
    {
      return this.astRewrite;
    }

    ASTNode rootNode()
    {
      return this.rootNode;
    }

    AST ast()
    {
      // Taken from the rewrite engine, so nodes created with it belong to the AST the rewrite
      // records its changes against.
      return this.astRewrite().getAST();
    }
  }

  /**
   * An immutable result class with the information about the performed edit.
   */
  static final class Edit
  {
    private final String message;
    private final int changes;

    Edit(String message, int changes)
    {
      this.message = message;
      this.changes = changes;
    }

    /**
     * The message which decribes the edit.
     * @return the message
     */
    String message()
    {
      return this.message;
    }

    /**
     * The number of performed changes.
     * @return the number of changes
     */
    int changes()
    {
      return this.changes;
    }
  }

  /**
   * The pattern is compiled once here, so a malformed regular expression fails with a
   * PatternSyntaxException when the subclass is constructed, not on each edit.
   */
  protected SearchAndEdit(String message, String searchPattern)
  {
    this.message = message;
    this.searchPattern = Pattern.compile(searchPattern);
  }

  String message()
  {
    return this.message;
  }

  Pattern searchPattern()
  {
    return this.searchPattern;
  }

  /**
   * Performs a search based on a regular expression, as given to the
   * constructor, and then edits the located code through the given input.
   * @param input the document, rewrite engine and root node to work on
   * @return the result of the performed edit
   * @throws Exception in case something goes wrong
   */
  abstract Edit edit(Rewrite input) throws Exception;
}
