package ch.veltavan.ivy.ulc.shared.validation;

/**
 * IGNORE_VALUE is one shared instance with settable row and column, so calling setRow or setColumn
 * on it affects every user.
 */
public interface SharedValidationConstants
{
  /** Marker error for a value that is to be ignored. */
  public static final IvyTableErrorObject IGNORE_VALUE = IvyTableErrorObject.create(0, 0,
          IvyErrorObject.createServerSide(-1, "ignore", -1));
}
