package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.impl.AltitudeImpl;

/**
 * Altitude represents the height of an object over sea level.
 */
@PublicAPI
public interface Altitude
{
  /**
   * Defines an altitude at sea level.
   */
  @PublicAPI
  public static Altitude SEA_LEVEL = AltitudeImpl.inMeters(0);

  /**
   * The value is kept as given, so negative altitudes below sea level are accepted.
   */
  @PublicAPI
  public static Altitude inMeters(double meters)
  {
    return AltitudeImpl.inMeters(meters);
  }
  
  @PublicAPI
  public static Altitude inKilometers(double kilometers)
  {
    return AltitudeImpl.inKilometers(kilometers);
  }
  
  /**
   * Feet are converted to meters on creation: 100 ft becomes about 30.48 m.
   */
  @PublicAPI
  public static Altitude inFeets(double feets)
  {
    return AltitudeImpl.inFeets(feets);
  }

  /**
   * The altitude in meters
   * @return the altitude value
   */
  @PublicAPI
  public double inMeters();
  
  /**
   * The altitude in kilometers
   * @return the altitude value
   */
  @PublicAPI
  public double inKilometers();
  
  /**
   * The altitude in feets
   * @return the altitude value
   */
  @PublicAPI
  public double inFeets();

  /**
   * The altitude formatted in feets like "Alt 100 ft"
   * @return the text
   */
  @PublicAPI
  public String formatFeets();
}
