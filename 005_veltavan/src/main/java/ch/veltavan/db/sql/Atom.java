package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

/**
 * Base of terms that stand for something of a statement other than a constant, e.g. a property
 * that a filter is converted from.
 */
public abstract class Atom implements Term
{
}
