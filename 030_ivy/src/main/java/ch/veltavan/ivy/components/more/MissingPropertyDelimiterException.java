package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.exception.SpecsException;

/**
 * Property needs a delimiter to be used.
 */
public class MissingPropertyDelimiterException extends SpecsException
{
}
