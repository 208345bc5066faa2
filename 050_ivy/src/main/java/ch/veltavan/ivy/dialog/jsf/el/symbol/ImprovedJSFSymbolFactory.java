package ch.veltavan.ivy.dialog.jsf.el.symbol;

import ch.veltavan.ivy.dialog.jsf.el.type.IvyDataBeanVirtualTypeDescriptor;
import ch.veltavan.ivy.scripting.objects.Recordset;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.common.internal.types.ValueType;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.symbol.ERuntimeSource;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;
import org.eclipse.jst.jsf.designtime.symbols.JSFSymbolFactory;

/**
 * <p>
 * Simple replacement of {@link JSFSymbolFactory} that works correctly for <code>forEach</code> and <code>dataModel</code> components. 
 * The generic element type of lists, collections and data models is resolved to determine the type of the symbol,
 * and data class types are converted to Ivy specific type descriptors.
 * 
 * This class is used so that correct auto-completion for EL expressions inside JSF components is possible.
 * </p>
 */
public class ImprovedJSFSymbolFactory
{
  private static final String STRING_OBJECT_MAP_SIGNATURE = "Ljava.util.Map<Ljava.lang.String;,Ljava.lang.Object;>;";

  /**
   * Type signature of {@link Recordset}
   */
  public static final String RECORDSET_SIGNATURE = Signature.createTypeSignature(Recordset.class.getName(),
          true);

  /**
   * Type signature of {@link ch.veltavan.ivy.scripting.objects.Record}
   */
  public static final String RECORD_SIGNATURE = Signature.createTypeSignature(ch.veltavan.ivy.scripting.objects.Record.class.getName(),
          true);

  /**
   * All symbol creation is delegated to this JSF factory. The methods here only change the
   * signature passed in, or post-process the symbol that comes back.
   */
  private final JSFSymbolFactory originalSymbolFactory;

  /**
   * Default constructor
   */
  public ImprovedJSFSymbolFactory()
  {
    this.originalSymbolFactory = new JSFSymbolFactory();
  }

  /**
   * Create an array symbol 
   * 
   * @param symbolName the name of the symbol
   * @param valueType the type of the array
   * @param eruntimeSource
   * @param javaProject
   * 
   * @return the symbol
   */
  public ISymbol createArraySymbol(final String symbolName, final ValueType valueType,
          ERuntimeSource eruntimeSource, IJavaProject javaProject)
  {
    // Arrays keep their full array signature, because the delegate derives the element type
    // itself. Only the descriptor conversion is added here.
    ISymbol symbol = this.originalSymbolFactory.createArraySymbol(symbolName, valueType.getSignature(),
            eruntimeSource, javaProject);
    return convertSymbolTypeDescriptorToIvySpecific(symbol, javaProject);
  }

  /**
   * Create a symbol from a list 
   * 
   * @param symbolName the name of the symbol
   * @param valueType the type of the list
   * @param eruntimeSource
   * @param javaProject
   * 
   * @return the symbol
   */
  public ISymbol createFromList(String symbolName, ValueType valueType, ERuntimeSource eruntimeSource,
          IJavaProject javaProject)
  {
    // The element type is taken from the List type argument. A list of a data class therefore
    // yields a symbol typed as that data class, not as the list.
    String elementTypeSignature = GenericsElementTypeResolver.resolve(valueType, "Ljava.util.List;",
            javaProject);

    ISymbol symbol = this.originalSymbolFactory.createScalarSymbol(symbolName, elementTypeSignature,
            eruntimeSource, javaProject);

    return convertSymbolTypeDescriptorToIvySpecific(symbol, javaProject);
  }

  /**
   * Create a symbol from a dataModel
   * 
   * @param symbolName the name of the symbol
   * @param valueType the type of the dataModel
   * @param eruntimeSource
   * @param javaProject
   * 
   * @return the symbol
   */
  public ISymbol createDataModelSymbol(String symbolName, ValueType valueType,
          ERuntimeSource eruntimeSource, IJavaProject javaProject)
  {
    // Same as for lists, but the type argument is read from the DataModel supertype.
    String elementTypeSignature = GenericsElementTypeResolver.resolve(valueType, "Ljavax.faces.model.DataModel;",
            javaProject);

    ISymbol symbol = this.originalSymbolFactory.createScalarSymbol(symbolName, elementTypeSignature,
            eruntimeSource, javaProject);

    return convertSymbolTypeDescriptorToIvySpecific(symbol, javaProject);

  }

  /**
   * @see JSFSymbolFactory#createScalarSymbol(String, String, ERuntimeSource, IJavaProject)
   */
  public ISymbol createScalarSymbol(String name, String typeSignature, ERuntimeSource source,
          IJavaProject javaProject)
  {
    ISymbol symbol = this.originalSymbolFactory.createScalarSymbol(name, typeSignature, source, javaProject);
    return convertSymbolTypeDescriptorToIvySpecific(symbol, javaProject);
  }

  /**
   * @see JSFSymbolFactory#createScalarSymbol(String, String, ERuntimeSource, IJavaProject)
   */
  public ISymbol createScalarSymbol(String name, ValueType valueType, ERuntimeSource source,
          IJavaProject javaProject)
  {
    ISymbol symbol = this.originalSymbolFactory.createScalarSymbol(name, valueType.getSignature(), source,
            javaProject);

    return convertSymbolTypeDescriptorToIvySpecific(symbol, javaProject);
  }

  /**
   * See {@link JSFSymbolFactory#createScalarSymbol(String, String, ERuntimeSource, IJavaProject)}
   */
  public ISymbol createFromSqlResult(String name, ERuntimeSource source, IJavaProject javaProject)
  {
    // SQL result rows get this fixed map signature, so each row is offered as a map. No Ivy
    // descriptor conversion is applied.
    return this.originalSymbolFactory.createScalarSymbol(name, STRING_OBJECT_MAP_SIGNATURE, source,
            javaProject);
  }

  /**
   * See {@link JSFSymbolFactory#createScalarSymbol(String, String, ERuntimeSource, IJavaProject)}
   */
  public ISymbol createFromResultSet(String name, ERuntimeSource source, IJavaProject javaProject)
  {
    // Result set rows are typed the same way as SQL result rows.
    return this.originalSymbolFactory.createScalarSymbol(name, STRING_OBJECT_MAP_SIGNATURE, source,
            javaProject);
  }

  /**
   * See {@link JSFSymbolFactory#createScalarSymbol(String, String, ERuntimeSource, IJavaProject)}
   */
  public ISymbol createFromRecordset(String name, ERuntimeSource source, IJavaProject javaProject)
  {
    // A recordset is iterated row by row, so the symbol is typed as a single Record rather than as
    // the Recordset.
    return this.originalSymbolFactory.createScalarSymbol(name, RECORD_SIGNATURE, source, javaProject);
  }

  /**
   * See {@link JSFSymbolFactory#createUnknownInstanceSymbol(String, ERuntimeSource)}
   */
  public ISymbol createUnknownInstanceSymbol(String name, ERuntimeSource source)
  {
    return this.originalSymbolFactory.createUnknownInstanceSymbol(name, source);
  }

  /**
   * See {@link JSFSymbolFactory#createScalarSymbol(String, String, ERuntimeSource, IJavaProject)}
   */
  public ISymbol createFromCollection(String name, ValueType valueType, ERuntimeSource source,
          IJavaProject javaProject)
  {
    // Same element type resolution, done against Collection for collection values.
    String elementTypeSignature = GenericsElementTypeResolver.resolve(valueType,
            "Ljava.util.Collection;", javaProject);

    ISymbol symbol = this.originalSymbolFactory.createScalarSymbol(name, elementTypeSignature, source,
            javaProject);

    return convertSymbolTypeDescriptorToIvySpecific(symbol, javaProject);
  }

  /**
   * Convert the type descriptor to an Ivy specific implementation
   */
  private ISymbol convertSymbolTypeDescriptorToIvySpecific(ISymbol symbol, IJavaProject javaProject)
  {
    // Only object symbols carry a type descriptor. Any other symbol is returned unchanged.
    if (symbol instanceof IObjectSymbol)
    {
      IObjectSymbol objectSymbol = (IObjectSymbol) symbol;

      ITypeDescriptor typeDescriptor = objectSymbol.getTypeDescriptor();
      // The descriptor is replaced only when it describes a data class found in the project;
      // otherwise convert returns the same descriptor. javaProject must be non-null here, since
      // getProject() is called on it.
      typeDescriptor = IvyDataBeanVirtualTypeDescriptor.convert(typeDescriptor, javaProject.getProject());

      // The symbol is modified in place, and the same instance is returned.
      objectSymbol.setTypeDescriptor(typeDescriptor);
    }

    return symbol;
  }

  /**
   * See {@link JSFSymbolFactory#getValueTypeFromEL(String, IStructuredDocumentContext, IFile)}
   */
  public ValueType getValueTypeFromEL(String elText, IStructuredDocumentContext structuredDocumentContext,
          IFile currentFile)
  {
    return this.originalSymbolFactory.getValueTypeFromEL(elText, structuredDocumentContext, currentFile);
  }
}
