/*
 * Builds the symbol of a variable declared by a JSF tag. It reads the tag's value attribute,
 * evaluates its EL expression to a ValueType and picks the kind of symbol from that type. The
 * structured document context is adapted from the IAdaptable and supplies both the DOM node and
 * the project. supports accepts an element that has a Java project, or any attribute node.
 * internalCreate then works on the element that owns that node. A type that matches none of the
 * tested kinds yields no symbol.
 */
package ch.veltavan.ivy.dialog.jsf.el.symbol;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.common.internal.types.ValueType;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IDOMContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.jst.jsf.context.symbol.ERuntimeSource;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.source.AbstractContextSymbolFactory;
import org.eclipse.jst.jsf.context.symbol.source.IAdditionalContextSymbolInfo;
import org.eclipse.jst.jsf.designtime.symbols.FileContextUtil;
import org.eclipse.jst.jsf.validation.internal.appconfig.AppConfigValidationUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates the symbol of a tag variable from the type of the value expression of the tag
 * (arrays, lists, collections, sql results, result sets, data models and recordsets).
 */
@SuppressWarnings("restriction")
public class DataModelValueExpressionSymbolFactory extends AbstractContextSymbolFactory
{
  /**
   * Shared by the symbol creation in createSymbol and the EL evaluation in getValueExpressionType.
   */
  private final ImprovedJSFSymbolFactory symbolFactory = new ImprovedJSFSymbolFactory();

  /**
   * This overload always returns null, so symbols come only from the overload whose additional
   * info names the value attribute.
   */
  @SuppressWarnings("rawtypes")
  @Deprecated
  @Override
  protected ISymbol internalCreate(final String symbolName, final int scope, final IAdaptable context, final List problems)
  {
    return null;
  }

  @Override
  public boolean supports(final IAdaptable context)
  {
    Node node = getNode(context);
    IJavaProject javaProject = getJavaProject(context);
    // An attribute node is accepted even when no Java project is found, while an element needs
    // one.
    if ((javaProject != null && node instanceof Element) ||
            node instanceof Attr)
    {
      return true;
    }

    return false;
  }

  @SuppressWarnings("rawtypes")
  @Override
  protected ISymbol internalCreate(
          final String symbolName,
          final int scope,
          final IAdaptable context,
          final List problems,
          final IAdditionalContextSymbolInfo additionalInfo)
  {
    Node node = getNode(context);
    String valueAttributeName = additionalInfo.getValueExpressionAttributeName();
    // Both the node and the name of the value attribute from additionalInfo are required; without
    // either, no symbol is created.
    if (node != null && valueAttributeName != null)
    {
      // Works on the owning element, so a context placed on an attribute resolves the same way as
      // one placed on its element.
      Element element = getElement(node);
      IStructuredDocumentContext docContext = getContext(context);
      return createSymbol(symbolName, element, valueAttributeName, docContext);
    }

    return null;
  }

  /**
   * Returns null when the context does not adapt to a structured document context or no DOM
   * resolver exists for it.
   */
  private Node getNode(final IAdaptable context)
  {
    IStructuredDocumentContext sContext = getContext(context);
    if (sContext != null)
    {
      IDOMContextResolver domResolver = IStructuredDocumentContextResolverFactory.INSTANCE
              .getDOMContextResolver(sContext);
      if (domResolver != null)
      {
        return domResolver.getNode();
      }
    }

    return null;
  }

  private IJavaProject getJavaProject(final IAdaptable context)
  {
    IStructuredDocumentContext sContext = getContext(context);
    if (sContext != null)
    {
      // Takes the project of the file behind the document, which JavaCore.create then wraps as a
      // Java project handle.
      IProject project = FileContextUtil
              .getProject(sContext.getAdapter(IStructuredDocumentContext.class));
      if (project != null)
      {
        return JavaCore.create(project);
      }
    }

    return null;
  }

  private Element getElement(final Node node)
  {
    Element element = null;
    if (node instanceof Element)
    {
      element = (Element) node;
    }
    else
    {
      // Any node that is not an Element is treated as an Attr, which matches the two node kinds
      // that supports accepts.
      element = ((Attr) node).getOwnerElement();
    }

    return element;
  }

  private IStructuredDocumentContext getContext(final IAdaptable context)
  {
    if (context != null)
    {
      return context.getAdapter(IStructuredDocumentContext.class);
    }

    return null;
  }

  private ISymbol createSymbol(final String symbolName, final Element element, final String valueAttributeName,
          final IStructuredDocumentContext context)
  {
    // A null type, such as for a missing or non-IDOM value attribute, ends with no symbol.
    ValueType valueExpressionType = getValueExpressionType(element, valueAttributeName, context);
    if (valueExpressionType == null)
    {
      return null;
    }

    // The project is looked up again from the document context and may be null; it is passed to
    // the factory as it is.
    IJavaProject javaProject = getJavaProject(context);
    // Branch order matters: a List is also a Collection, so lists are tested before collections to
    // reach createFromList, and arrays are tested first from their signature alone.
    if (isArray(valueExpressionType))
    {
      return symbolFactory.createArraySymbol(symbolName, valueExpressionType, ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL,
              javaProject);
    }
    else if (isList(valueExpressionType))
    {
      return symbolFactory.createFromList(symbolName, valueExpressionType,
              ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL, javaProject);
    }
    else if (isCollection(valueExpressionType))
    {
      return symbolFactory.createFromCollection(symbolName, valueExpressionType,
              ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL, javaProject);
    }
    else if (isSqlResult(valueExpressionType))
    {
      return symbolFactory.createFromSqlResult(symbolName, ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL, javaProject);
    }
    else if (isResultSet(valueExpressionType))
    {
      return symbolFactory.createFromResultSet(symbolName, ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL, javaProject);
    }
    else if (isDataModel(valueExpressionType))
    {
      return symbolFactory.createDataModelSymbol(symbolName, valueExpressionType,
              ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL, javaProject);
    }
    else if (isRecordset(valueExpressionType))
    {
      return symbolFactory.createFromRecordset(symbolName, ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL, javaProject);
    }
    else
    {
      return null;
    }
  }

  private ValueType getValueExpressionType(Element element, String valueAttributeName, IStructuredDocumentContext context)
  {
    // Only WST DOM nodes from a structured document are handled; other DOM implementations give no
    // type.
    if (!(element instanceof IDOMElement))
    {
      return null;
    }

    Attr attribute = element.getAttributeNode(valueAttributeName);

    if (!(attribute instanceof IDOMAttr) || attribute.getValue() == null)
    {
      return null;
    }

    String elText = AppConfigValidationUtil.extractELExpression(attribute.getValue()).getElText();
    IFile file = FileContextUtil.deriveIFileFromContext(context);
    // This context is positioned at the attribute itself, so the EL is evaluated where the
    // expression appears.
    IStructuredDocumentContext elContext = IStructuredDocumentContextFactory.INSTANCE.getContext(context
            .getStructuredDocument(), attribute);
    // Evaluation goes ahead when at least one of the file and the attribute context is known; only
    // both missing stops it.
    if (elText == null || (file == null && elContext == null))
    {
      return null;
    }

    return symbolFactory.getValueTypeFromEL(elText, elContext, file);
  }

  private boolean isDataModel(final ValueType valueExpressionType)
  {
    // Signatures here use the dotted JDT form, such as Ljava.util.List;, not the slash form of
    // class files.
    return valueExpressionType.isInstanceOf("Ljavax.faces.model.DataModel;");
  }

  private boolean isResultSet(final ValueType valueExpressionType)
  {
    return valueExpressionType.isInstanceOf("Ljava.sql.ResultSet;");
  }

  private boolean isSqlResult(final ValueType valueExpressionType)
  {
    return valueExpressionType.isInstanceOf("Ljavax.servlet.jsp.jstl.sql.Result;");
  }

  private boolean isCollection(final ValueType valueExpressionType)
  {
    return valueExpressionType.isInstanceOf("Ljava.util.Collection;");
  }

  private boolean isList(final ValueType valueExpressionType)
  {
    return valueExpressionType.isInstanceOf("Ljava.util.List;");
  }

  private boolean isArray(final ValueType valueExpressionType)
  {
    // getArrayCount counts the leading '[' of the signature: '[Ljava.lang.String;' gives 1, '[[I'
    // gives 2 and a plain type gives 0.
    if (Signature.getArrayCount(valueExpressionType.getSignature()) > 0)
    {
      return true;
    }

    return false;
  }

  private boolean isRecordset(ValueType valueExpressionType)
  {
    // Tested last in createSymbol, so a type that is also an array, collection, result or data
    // model takes the earlier branch.
    return valueExpressionType.isInstanceOf(ImprovedJSFSymbolFactory.RECORDSET_SIGNATURE);
  }

}
