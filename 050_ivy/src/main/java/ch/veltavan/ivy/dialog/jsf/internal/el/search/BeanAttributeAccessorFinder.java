/*
 * Finds the places in a JSF EL expression where one of a given set of Java fields is read as a
 * bean property, using the JSF design-time resolvers of the XHTML file's project. findMatchesOf
 * parses the expression into an Apache EL node tree and hands it to an ElNodeContext. That context
 * walks the tree and calls back into the package-private offset, resolve and check methods here.
 * Each hit is added to an insertion-ordered set. The set is never cleared, so one instance keeps
 * adding to the same result on later calls.
 */
package ch.veltavan.ivy.dialog.jsf.internal.el.search;

import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.el.lang.ExpressionBuilder;
import org.apache.el.parser.Node;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;
import org.eclipse.jst.jsf.designtime.DesignTimeApplicationManager;
import org.eclipse.jst.jsf.designtime.context.DTFacesContext;

/**
 * This class analyzes EL expressions that access bean attributes directly or via
 * getters. If access of a matching attribute is detected, it is returned as result.
 */
public class BeanAttributeAccessorFinder
{
  /**
   * Holds the offset and property name of each hit, in the order the walk finds them.
   */
  private final Set<IIvyScriptSearchService.Match> matches = new LinkedHashSet<>();
  private final String elExpression;
  private final IFile xhtmlFile;
  /**
   * Set at the start of each findMatchesOf call; checkMatch iterates it, so no walk may run before
   * findMatchesOf has assigned it.
   */
  private Set<Field> attributes;
  private final DesignTimeApplicationManager manager;
  private final DTFacesContext facesContext;
  
  public BeanAttributeAccessorFinder(String elExpression, IFile xhtmlFile)
  {
    this.elExpression = elExpression;
    this.xhtmlFile = xhtmlFile;
    // The manager and faces context are fetched once per finder, and every variable, property and
    // method resolution goes through them.
    this.manager = DesignTimeApplicationManager.getInstance(xhtmlFile.getProject());
    this.facesContext = manager.getFacesContext(xhtmlFile);
  }
  
  public Set<IIvyScriptSearchService.Match> findMatchesOf(Set<Field> attribs)
    throws Exception
  {
    this.attributes = attribs;

    // A parse failure of the expression propagates to the caller through the declared exception.
    Node node = ExpressionBuilder.createNode(elExpression);
    visit(node);
    return matches;
  }

  private void visit(Node node)
  {
    // The walk starts searching the expression text at offset 0.
    ElNodeContext elNodeContext = new ElNodeContext(0, this);
    elNodeContext.visit(node);
  }
  
  int offsetOf(String token, int currentOffset)
  {
    // Returns -1 when the token does not occur at or after currentOffset.
    return elExpression.indexOf(token, currentOffset);
  }
  
  ISymbol resolveVariable(String variableName)
  {
    return manager.getVariableResolver().resolveVariable(facesContext, variableName, xhtmlFile);
  }

  ISymbol resolveProperty(ISymbol targetSymbol, Object propertyName)
  {
    if (propertyName instanceof Long)
    {
      // Integer literals arrive as Long from the walk and are resolved as an index: for example
      // bean.list[2] resolves index 2 on the list symbol.
      int index = ((Long)propertyName).intValue();
      return manager.getPropertyResolver().getProperty(targetSymbol, index);
    }
    
    return manager.getPropertyResolver().getProperty(targetSymbol, propertyName);
  }
  
  IMethodSymbol resolveMethod(ISymbol targetSymbol, String methodName)
  {
    // Only object symbols carry a type to look methods up on; anything else yields null, which
    // stops evaluation of the rest of that chain.
    if (! (targetSymbol instanceof IObjectSymbol))
    {
      return null;
    }
    return manager.getMethodResolver().getMethod((IObjectSymbol)targetSymbol, methodName);
  }
  
  void checkMatch(ISymbol targetSymbol, ISymbol propertySymbol, int currentOffset)
  {
    if (isMatch(targetSymbol, propertySymbol))
    {
      // The stored offset is where the property's text was found in the expression.
      matches.add(new IIvyScriptSearchService.Match(currentOffset, propertySymbol.getName()));
    }
  }

  private boolean isMatch(ISymbol targetSymbol, ISymbol propertySymbol)
  {
    // Both symbols need type descriptors: the target's for the declaring-class test and the
    // property's for the type-name test.
    boolean mustBeObjectSymbols = targetSymbol instanceof IObjectSymbol
            && propertySymbol instanceof IObjectSymbol;
    if (!mustBeObjectSymbols)
    {
      return false;
    }

    String propertyName = propertySymbol.getName();
    // Resolved erased type name, for example "java.lang.String", compared against
    // Field.getType().getTypeName().
    String propertyTypeName = getTypeName((IObjectSymbol) propertySymbol);
    return isMatch(targetSymbol, propertyName, propertyTypeName);
  }

  private boolean isMatch(ISymbol targetSymbol, String propertyName,
          String propertyTypeName)
  {
    ITypeDescriptor targetClass = ((IObjectSymbol)targetSymbol).getTypeDescriptor();
    for (Field attribute : attributes)
    {
      // Check name, type, and target class instanceOf attribute's defining class
      if (isMatch(attribute, propertyName, propertyTypeName, targetClass))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A field matches only if three things hold: its name equals the property name, its type name
   * equals the property's erased type name, and the target type is an instance of the field's
   * declaring class. For example, field name of type String declared in Person matches
   * #{customer.name} when customer resolves to a subtype of Person.
   */
  private boolean isMatch(Field attribute, String propertyName,
          String propertyTypeName, ITypeDescriptor targetClass)
  {
    if (! attribute.getName().equals(propertyName))
    {
      return false;
    }              
    if (! propertyTypeName.equals(attribute.getType().getTypeName()))
    {
      return false;
    }
    // createTypeSignature with true builds a resolved signature from the dotted class name, e.g.
    // "com.example.Person" becomes "Lcom.example.Person;".
    if (! targetClass.instanceOf(Signature.createTypeSignature(attribute.getDeclaringClass().getName(), true)))
    {
      return false;
    }
    return true;
  }

  private String getTypeName(IObjectSymbol propertySymbol)
  {
    // Erasure drops type arguments before conversion to a dotted name, e.g.
    // "Ljava.util.List<Ljava.lang.String;>;" becomes "java.util.List", which equals
    // Field.getType().getTypeName() for a List field.
    return Signature.toString(Signature.getTypeErasure(propertySymbol.getTypeDescriptor().getTypeSignature()));
  }
}
