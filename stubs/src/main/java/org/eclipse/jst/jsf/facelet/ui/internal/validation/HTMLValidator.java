// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.ui.internal.validation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.designtime.resolver.ISymbolContextResolver;
import org.eclipse.jst.jsf.designtime.resolver.StructuredDocumentSymbolResolverFactory;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;

/**
 * Checks the value expressions of a facelet page: each #{...} that is a plain path (a.b.c) must
 * start with a variable and go through properties (or, last, a method) that the symbol resolver
 * of the page knows. Unknown names are reported as warnings at the expression, through the
 * result's reporter.
 */
public class HTMLValidator extends AbstractValidator
{
  private static final Pattern EXPRESSION = Pattern.compile("#\\{([^}]*)\\}");
  private static final Pattern PATH = Pattern.compile("[A-Za-z_$][\\w$]*(\\s*\\.\\s*[A-Za-z_$][\\w$]*)*");

  @Override
  public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor)
  {
    ValidationResult result = new ValidationResult();
    if (!(resource instanceof IFile file) || !file.exists())
    {
      return result;
    }
    String text;
    try (InputStream in = file.getContents())
    {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException | CoreException ex)
    {
      return result;
    }
    result.incrementNumberOfValidatedResources();
    IDocument document = new Document(text);
    IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(document, 0);
    ISymbolContextResolver resolver = StructuredDocumentSymbolResolverFactory.getInstance().getSymbolContextResolver(context);
    if (resolver == null)
    {
      return result;
    }
    IReporter reporter = result.getReporter(monitor);
    Matcher matcher = EXPRESSION.matcher(text);
    while (matcher.find())
    {
      String expression = matcher.group(1).trim();
      if (!PATH.matcher(expression).matches())
      {
        continue;
      }
      String problem = check(resolver, expression.split("\\s*\\.\\s*"));
      if (problem != null)
      {
        reporter.addMessage(this, new Message(problem, lineOf(document, matcher.start()), matcher.start(),
                matcher.end() - matcher.start()));
      }
    }
    return result;
  }

  /** null when the path resolves, else what can't be resolved */
  private static String check(ISymbolContextResolver resolver, String[] names)
  {
    ISymbol symbol = resolver.getVariable(names[0]);
    if (symbol == null)
    {
      return names[0] + " cannot be resolved";
    }
    for (int i = 1; i < names.length; i++)
    {
      ISymbol next = resolver.getProperty(symbol, names[i]);
      if (next == null && i == names.length - 1 && symbol instanceof IObjectSymbol objectSymbol)
      {
        next = resolver.getMethod(objectSymbol, names[i]);
      }
      if (next == null)
      {
        return names[i] + " cannot be resolved as a member of " + names[i - 1];
      }
      symbol = next;
    }
    return null;
  }

  private static int lineOf(IDocument document, int offset)
  {
    try
    {
      return document.getLineOfOffset(offset) + 1;
    }
    catch (BadLocationException ex)
    {
      return 0;
    }
  }

  private record Message(String text, int lineNumber, int offset, int length) implements IMessage
  {
    @Override
    public int getSeverity()
    {
      return NORMAL_SEVERITY;
    }

    @Override
    public String getText()
    {
      return text;
    }

    @Override
    public int getLineNumber()
    {
      return lineNumber;
    }

    @Override
    public int getOffset()
    {
      return offset;
    }

    @Override
    public int getLength()
    {
      return length;
    }

    @Override
    public String getLocation()
    {
      return null;
    }

    @Override
    public Map<String, Object> getAttributes()
    {
      return Map.of();
    }
  }
}
