package ch.veltavan.text;

/**
 * Utility to create number values with a unit.
 */
public class NumberFormatWithUnit {
  /** hold the max value that can be represented with a number of digits */
  private static final long[] maxDigitsValue =
          new long[Long.toString(Long.MAX_VALUE).length() - 1];

  static {
    // Fills 9, 99, 999, ... up to 18 nines, so index d holds the largest value with d+1 digits.
    // The length is 18 because Long.MAX_VALUE has 19 digits.
    long value = 9;
    for (int digits = 0; digits < maxDigitsValue.length; ++digits) {
      maxDigitsValue[digits] = value;
      value = (value * 10) + 9;
    }
  }

  /**
   * A unit according to the SI unit system
   */
  public static class Unit {
    /** unit name in english */
    private final String fUnit;
    /** the next higher unit */
    private final Unit fNextHigherUnit;
    /** how many instances of this unit are one of the next higher unit? */
    private final int fToNextHigherUnit;

    /**
     * Create a new Unit.
     * 
     * @param unit name of unit
     * @param toNextUnit How many instances of this unit are one of the next higher unit?
     *        Is only used if the next higher unit is not null.
     * @param nextUnit the next higher unit this unit must be converted to.
     */
    private Unit(String unit, int toNextUnit, Unit nextUnit) {
      fUnit = unit;
      fToNextHigherUnit = toNextUnit;
      fNextHigherUnit = nextUnit;
    }
  }

  /**
   * Declared from largest to smallest because each unit refers to the next higher one, which must
   * already be initialized. HOUR's -1 is never used: the loop stops at a unit with no higher unit.
   */
  public static final Unit HOUR = new Unit("h", -1, null);
  public static final Unit MINUTES = new Unit("m", 60, HOUR);
  public static final Unit SECONDS = new Unit("s", 60, MINUTES);
  public static final Unit MILLI_SECONDS = new Unit("ms", 1000, SECONDS);
  public static final Unit MICRO_SECONDS = new Unit("us", 1000, MILLI_SECONDS);
  public static final Unit NANO_SECONDS = new Unit("ns", 1000, MICRO_SECONDS);

  /**
   * Format a value according to the SI unit system. Selects the units for the maximum
   * of digits available.
   * <p>
   * Example: 6268943874 thats high - 6 billion in scientific notation. so we print with microseconds
   * unit: <code>6268943 [us]</code>
   * </p>
   * 
   * @param value of the unit
   * @param maxDigits maximum digits
   * @param unit of the value
   * @return value with unit
   */
  public static String formatValue(long value, Unit unit, int maxDigits) {
    StringBuilder string = new StringBuilder(maxDigits + 10);
    // maxDigits must be between 1 and 18. Example: 6268943874 ns with 7 digits exceeds 9999999, so
    // it becomes 6268943 us by truncating division, and the loop stops.
    while (unit.fNextHigherUnit != null && value > maxDigitsValue[maxDigits - 1]) {
      value /= unit.fToNextHigherUnit;
      unit = unit.fNextHigherUnit;
    }
    string.append(Long.toString(value));
    string.append(" [");
    string.append(unit.fUnit);
    string.append(']');
    return string.toString();
  }
}
