package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

/**
 * A query nested in a filter, e.g. the right side of <code>column IN (SELECT ...)</code>. The
 * {@link AtomToSql} renders it without the surrounding parentheses; its {@link #toString()} is the
 * SQL of the query.
 */
public abstract class SubQuery implements Term
{
}
