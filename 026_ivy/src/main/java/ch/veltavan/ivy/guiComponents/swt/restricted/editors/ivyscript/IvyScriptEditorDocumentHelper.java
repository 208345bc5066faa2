package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyMacroScriptPartitionScanner;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config.IvyStandardScriptPartitionScanner;
import ch.veltavan.log.Logger;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;

/**
 * Sets up IvyScript partitioning on documents and looks for variable references in the
 * default-content (code) partitions.
 */
public class IvyScriptEditorDocumentHelper
{
  private final static Logger LOGGER = Logger.getPackageLogger(IvyScriptEditorDocumentHelper.class);
  
  private IvyScriptEditorDocumentHelper()
  {}
  
  /**
   * A null document is ignored. Only DEFAULT_CONTENT_TYPE regions are searched by
   * expressionContainsVariable, and the other listed types are skipped there.
   */
  protected static void applyIvyScriptPartitioner(IDocument document)
  {
    if (document != null)
    {
      IDocumentPartitioner partitioner = new FastPartitioner(
              new IvyStandardScriptPartitionScanner(),
          new String[] {
             IDocument.DEFAULT_CONTENT_TYPE,
             "__ivyscript_comment",
             "__ivyscript_singleline_comment",
             "__ivyscript_string"
          });
      partitioner.connect(document);
      document.setDocumentPartitioner(partitioner);
    }
  }
  
  protected static void applyIvyScriptMacroPartitioner(final IDocument document)
  {
    if (document != null)
    {
      IDocumentPartitioner partitioner = new FastPartitioner(
              new IvyMacroScriptPartitionScanner(),
            
          new String[] {
             IDocument.DEFAULT_CONTENT_TYPE,
             "__ivyscript_macro"
          });
      partitioner.connect(document);
      document.setDocumentPartitioner(partitioner);
    }
  }
  
  /**
   * True if any default-content partition matches varName as a dotted path. A BadLocationException
   * is logged and gives false.
   */
  public static boolean expressionContainsVariable(String expression, String varName)
  {
    try
    {
      IDocument document = new Document(expression);
      applyIvyScriptPartitioner(document);
      for (ITypedRegion partition : document.computePartitioning(0, document.getLength()))
      {
        if (IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType())) 
        {
          String script = document.get(partition.getOffset(), partition.getLength());
          if (scriptContainsVariable(script, varName))
          {
            return true;
          }
        }
      }
    }
    catch (BadLocationException ex)
    {
      LOGGER.error(ex);
    }
    return false;
  }

  private static boolean scriptContainsVariable(String script, String varName)
  {
    // A null script or varName gives false, so the asserts below are not reached with null.
    return script != null && varName != null && expressionContainsPath(script, varName);
  }
  
  private static boolean expressionContainsPath(final String script, final String varName)
  {
      assert script != null: "parameter expression must not be null.";
      assert varName != null: "parameter widgetName must not be null.";
      
      /*
       * If both are equal, it's obviously a valid expression!
       */
      if (StringUtils.equals(script, varName))
      {
          return true;
      }
      
      /*
       * Splits the variable name into its dot separated tokens and builds a regular expression
       * that matches the tokens in the same order. Each separating dot may be followed by an
       * optional '#'. Directly before the path neither a word character nor a dot may stand, and
       * directly after it only a non word character.
       */
      
      final StringTokenizer tok = new StringTokenizer(varName, ".");
      final StringBuilder regex = new StringBuilder();
      // Example: "in.person.name" gives (.*[^\w.])?in\.#?person\.#?name(\W.*)?. This matches
      // "in.person.name", " in.#person.name + 1" and "out.name = in.person.name", but not
      // "xin.person.name", "out.in.person.name" or "in.person.names".
      regex.append("(.*[^\\w.])?");
      while (tok.hasMoreTokens())
      {
          final String current = tok.nextToken();

          // appending current token to rule:
          regex.append(current);
          
          // if more exists -> optional
          if (tok.hasMoreTokens())
          { 
              regex.append("\\.#?"); // appending an optional connection:
          }
      }
      // matches() needs the whole script, which may span several lines (DOTALL).
      regex.append("(\\W.*)?");
      final String regStr = regex.toString();
      
      final Pattern pattern = Pattern.compile(regStr, Pattern.DOTALL);
      final Matcher matcher = pattern.matcher(script);
      return matcher.matches();
  }
}
