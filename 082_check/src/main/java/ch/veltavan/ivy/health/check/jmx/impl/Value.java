package ch.veltavan.ivy.health.check.jmx.impl;

public record Value(Object value) {

  /**
   * Plain cast: only a boxed Long works. Any other type throws ClassCastException, and null throws
   * NullPointerException.
   */
  public long asLong() {
    return (long) value;
  }

  public double asDouble() {
    return (double) value();
  }

  public double asPercentage() {
    var val = asDouble();
    // negative values mark an unavailable measurement and are passed on unchanged
    if (val < 0) {
      return val;
    }
    // A fraction becomes a percent, e.g. 0.42 gives 42.0.
    return val * 100;
  }
}
