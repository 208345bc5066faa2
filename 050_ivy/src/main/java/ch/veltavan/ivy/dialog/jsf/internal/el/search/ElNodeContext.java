/*
 * Walks an Apache EL node tree depth-first while tracking two things: the symbol the current value
 * chain has resolved to, and a search offset into the expression text. An identifier resolves a
 * variable. Each dot or bracket suffix resolves a property on the current symbol and asks the
 * finder whether it matches. After the symbol becomes null, the rest of that chain is skipped.
 * Nodes of other kinds give each child a fresh context, so symbols do not leak between operands,
 * while the offset still carries forward.
 */
package ch.veltavan.ivy.dialog.jsf.internal.el.search;

import org.apache.el.parser.AstBracketSuffix;
import org.apache.el.parser.AstDotSuffix;
import org.apache.el.parser.AstIdentifier;
import org.apache.el.parser.AstInteger;
import org.apache.el.parser.AstString;
import org.apache.el.parser.AstValue;
import org.apache.el.parser.Node;
import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;

/**
 * Context to evaluate a node and to "remember" information about the last evaluated symbol.
 */
class ElNodeContext
{
  private final BeanAttributeAccessorFinder finder;
  /**
   * Null when the chain could not be resolved so far.
   */
  private ISymbol currentSymbol;
  /**
   * Position in the expression text from which the next token is searched.
   */
  private int currentOffset;
  /**
   * Literal from a string or integer node, read back by the enclosing bracket suffix.
   */
  private Object currentValue;
  
  ElNodeContext(int currentOffset, BeanAttributeAccessorFinder finder)
  {
    this.currentOffset = currentOffset;
    this.finder = finder;
  }
  
  void visit(Node node)
  {
    // A node with text is first anchored at that text and afterwards stepped past it. For example,
    // in "#{bean.name}" the identifier bean is found at 2 and the offset moves to 6; name is then
    // found at 7, recorded there, and the offset moves to 11.
    if (node.getImage() != null)
    {
      this.currentOffset = finder.offsetOf(node.getImage(), currentOffset);
    }
    
    if (node instanceof AstValue)
    {
      visitValue((AstValue) node);
    }
    else if (node instanceof AstIdentifier)
    {
      visitIdentifier((AstIdentifier) node);
    }
    else if (node instanceof AstDotSuffix)
    {
      visitDotSuffix((AstDotSuffix) node);
    }
    else if (node instanceof AstBracketSuffix)
    {
      visitBracketSuffix((AstBracketSuffix) node);
    }
    else if (node instanceof AstString)
    {
      visitString((AstString) node);
    }
    else if (node instanceof AstInteger)
    {
      visitInteger((AstInteger) node);
    }
    else
    {
      visitOthers(node);
    }
    
    if (node.getImage() != null)
    {
      currentOffset += node.getImage().length();
    }
  }
  
  private void visitOthers(Node node)
  {
    for (int child = 0; child < node.jjtGetNumChildren(); child ++)
    {
      Node childNode = node.jjtGetChild(child);
      // Each operand gets its own context, so a symbol from one operand is not used as the prefix
      // of the next; only the offset is copied back.
      ElNodeContext childContext = new ElNodeContext(currentOffset, finder);
      childContext.visit(childNode);
      
      this.currentOffset = childContext.currentOffset;
    }
  }

  private void visitValue(AstValue node)
  {
    // The children of a value are the prefix followed by its suffixes, visited in this same
    // context so the symbol flows along, as in bean.address.city.
    visitChildren(node);
  }
  
  private void visitChildren(Node node)
  {
    for (int child = 0; child < node.jjtGetNumChildren(); child ++)
    {
      Node childNode = node.jjtGetChild(child);
      visit(childNode);
    }
  }
  
  private void visitIdentifier(AstIdentifier node)
  {
    String variableName = node.getImage();
    // An unknown variable yields null, which makes every following suffix of this value a no-op.
    this.currentSymbol = finder.resolveVariable(variableName);
  }
  
  private void visitDotSuffix(AstDotSuffix node)
  {
    if (isPrefixTypeInformationMissing())
    {
      return; // no further evaluation possible
    }
    
    String suffixName = node.getImage();
    // Only a resolved property is checked for a match. Failing that, the name is tried as a
    // method, and that method's symbol, or null, becomes the current symbol without a check.
    Object resolved = finder.resolveProperty(currentSymbol, suffixName);
    if (resolved != null)
    {
      finder.checkMatch(currentSymbol, (ISymbol)resolved, currentOffset);
    }
    else
    {
      IMethodSymbol methodSymbol = finder.resolveMethod(currentSymbol, suffixName);
      resolved = methodSymbol;
    }
    this.currentSymbol = (ISymbol)resolved;
  }

  private void visitBracketSuffix(AstBracketSuffix node)
  {
    if (isPrefixTypeInformationMissing())
    {
      return; // no further evaluation possible
    }
    // The bracket's content is evaluated in a separate context so that its literal lands in that
    // context's currentValue: bean['name'] gives "name", list[0] gives 0L.
    ElNodeContext childContext = new ElNodeContext(currentOffset, finder);
    childContext.visitChildren(node);
    Object propertyName = childContext.currentValue;
    
    if (propertyName != null)
    {
      // Re-locates the key's text so that the recorded offset points at the key itself.
      currentOffset = finder.offsetOf(propertyName.toString(), currentOffset);
      ISymbol propertySymbol = finder.resolveProperty(currentSymbol, propertyName);
      finder.checkMatch(currentSymbol, propertySymbol, currentOffset);
      currentSymbol = propertySymbol;
    }
    else
    {
      // A key that is not a literal, such as another variable, cannot be resolved at design time,
      // so the chain stops here.
      currentSymbol = null;
    }
    
    this.currentOffset = childContext.currentOffset;
  }
  
  private void visitString(AstString node)
  {
    String quotedValue = node.getImage();
    // Strips the surrounding quote characters: 'name' becomes name.
    String value = quotedValue.substring(1, quotedValue.length() - 1);
    this.currentOffset = finder.offsetOf(value, currentOffset);
    this.currentValue = value;
  }
  
  private void visitInteger(AstInteger node)
  {
    String value = node.getImage();
    this.currentValue = Long.parseLong(value);
  }
  
  private boolean isPrefixTypeInformationMissing()
  {
    if (currentSymbol == null)
    {
      return true;
    }
    return false;
  }
}
