/*
 * Turns a PropertyFilter's expression tree into other forms by walking it with visitors.
 * toDatabaseFilterExpression rebuilds the tree with the same And, Or and Not structure, replacing
 * each property atom by the column PropertyConverter resolves for it. toProperties collects the
 * distinct properties the tree mentions. Both start from getFilterExpression, so the filter passed
 * in must be a PropertyFilter.
 */
package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ComplexExpression;
import ch.veltavan.logicalexpression.ExpressionVisitorAdapter;
import ch.veltavan.logicalexpression.IExpressionVisitor;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.Term;

import java.util.HashSet;
import java.util.Set;

/**
 * Converts a property filter into several other representations.
 * <ul>
 *   <li>To a database binary filter expression.</li>
 *   <li>To a set of properties.</li>
 * </ul>
 * 
 * Implementation that converts a {@link PropertyFilter} to a {@link BooleanExpression}
 * 
 * Do not use. API may change without notice.
 */
@Deprecated(since = "12.0.0", forRemoval = true)
public final class PropertyFilterConverter<T extends IProperty>
{
  private static class PropertyVisitor<T extends IProperty> extends ExpressionVisitorAdapter<Void>
  {
    /**
     * Filled during one traversal; a HashSet keeps each property once even when several relations
     * name it.
     */
    private Set<T> properties = new HashSet<>();
    
    @Override
    public Void visitTerm(Term term)
    {
      if (term instanceof PropertyAtom)
      {
        this.properties.add((T)((PropertyAtom)term).getProperty());
      }
      return super.visitTerm(term);
    }
    
    @Override
    public Void visitNot(Not not)
    {
      // A negation holds one argument, so the visitor continues straight into it.
      return (Void) not.getArgument().acceptVisitor(this);
    }
    
    @Override
    public Void visitBinaryRelation(BinaryRelation rel)
    {
      // Both sides of a relation are checked, so an atom is found whichever side it sits on.
      visitTerm(rel.getFirstTerm());
      visitTerm(rel.getSecondTerm());
      return null;
    }
  }
  
  /**
   * Holds no state, so the single static instance below can be shared by all conversions.
   */
  private static final class DatabaseVisitor implements IExpressionVisitor<BooleanExpression>
  {
    @Override
    public BooleanExpression visitAnd(And and)
    {
      // Each argument is rebuilt recursively and the results form a new And, so the source
      // filter's tree is left unchanged.
      final BooleanExpression[] newArguments = and.getMyArguments().stream().map(arg -> (BooleanExpression)arg.acceptVisitor(this)).toArray(BooleanExpression[]::new);
      return new And(newArguments);
    }

    @Override
    public BooleanExpression visitOr(Or or)
    {
      final BooleanExpression[] newArguments = or.getMyArguments().stream().map(arg -> (BooleanExpression)arg.acceptVisitor(this)).toArray(BooleanExpression[]::new);
      return new Or(newArguments);
    }

    @Override
    public BooleanExpression visitNot(Not not)
    {
      return new Not((BooleanExpression)not.getArgument().acceptVisitor(this));
    }

    @Override
    public BooleanExpression visitBinaryRelation(BinaryRelation rel)
    {
      // Only the first term is converted, because PropertyFilter always places the property there
      // and the constant second; the constant term is reused unchanged.
      Term firstTerm = convertToColumnName(rel.getFirstTerm());
      return new BinaryRelation(firstTerm, rel.getOperator(), rel.getSecondTerm());
    }

    private static Term convertToColumnName(Term term)
    {
      if (term instanceof PropertyAtom)
      {
        return new PropertyConverter((PropertyAtom)term).toColumnName();
      }
      return term;
    }

    @Override
    public BooleanExpression visitExpression(BooleanExpression expr)
    {
      // Trees built by PropertyFilter consist only of And, Or, Not and BinaryRelation nodes, which
      // are handled above; these methods reject anything else.
      throw new UnsupportedOperationException("This method should never be called");
    }

    @Override
    public BooleanExpression visitComplexExpression(ComplexExpression expr, boolean isAnd)
    {
      throw new UnsupportedOperationException("This method should never be called");
    }

    @Override
    public BooleanExpression visitTerm(Term term)
    {
      throw new UnsupportedOperationException("This method should never be called");
    }
  }

  private static final DatabaseVisitor TO_DATABASE_FILTER_VISITOR = new DatabaseVisitor();

  private final PropertyFilter<T> filter;

  public PropertyFilterConverter(IPropertyFilter<T> filter)
  {
    API.checkParameterNotNull(filter, "filter");
    // The cast makes the constructor reject, with ClassCastException, any filter that is not a
    // PropertyFilter.
    this.filter = (PropertyFilter<T>)filter;
  }

  /**
   * Create a database boolean filter expression.
   * 
   * @return the database boolean filter expression.
   */
  public BooleanExpression toDatabaseFilterExpression()
  {
    return (BooleanExpression)this.filter.getFilterExpression().acceptVisitor(TO_DATABASE_FILTER_VISITOR);
  }

  /**
   * Create a set of all properties that participate in the filter.
   * 
   * @return Set of all properties that participate in the filter
   */
  public Set<T> toProperties()
  {
    // A fresh visitor is created for each call, since it accumulates state; the returned set is
    // that visitor's own set.
    PropertyVisitor<T> propertyVisitor = new PropertyVisitor<>();
    this.filter.getFilterExpression().acceptVisitor(propertyVisitor);
    return propertyVisitor.properties;
  }
}
