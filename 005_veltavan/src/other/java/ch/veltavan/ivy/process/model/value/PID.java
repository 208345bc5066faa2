package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.impl.PIDImpl;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Special uniquely identifiable ID (PID).
 *
 */
@PublicAPI
public interface PID
{
  String ALLOWED_CHARACTERS = "A-Za-z_0-9";
  String SEPARATOR = "-";
  /** Process guid followed by field ids, each separated by {@link #SEPARATOR}.*/
  Pattern PID_PATTERN = Pattern.compile("[A-Za-z0-9]+(-[A-Za-z_0-9]{2,})*");

  @PublicAPI
  static PID of(String rawPid)
  {
    return PIDImpl.of(rawPid);
  }

  /**
   * Child ids are joined with SEPARATOR, e.g. ("g", "f1", "f2") gives "g-f1-f2".
   */
  static PID of(String rawPid, String... childIds)
  {
    return PIDImpl.of(rawPid, childIds);
  }

  /**
   * Only null or empty is rejected when the child is built. The result is not matched against
   * PID_PATTERN.
   */
  default PID createChild(String fieldId)
  {
    return PID.of(getRawPid()+SEPARATOR+fieldId);
  }

  /**
   * Gets the full raw PID.
   * @return the full raw PID
   */
  String getRawPid();

  /**
   * Returns the process guid part of this PID.
   * @return the process guid
   */
  String getProcessGuid();

  /**
   * Returns the field id of this PID.
   * @return the field id of this PID. Return value of "" if none.
   */
  String getFieldId();

  /**
   *
   * @return the field ids of this PID, the field ids of this PID separated by {@link #SEPARATOR}. Return value of ""
   *         if none.
   */
  String getFieldIds();

  /**
   * @return the list of field ids. Returns empty list if no parents.
   */
  List<String> getParentFieldsIds();

  /**
   * @return parent PID. Never <code>null</code>, returns a PID with the same value if there is no parent.
   */
  PID getParent();

  /**
   * Returns the provided parent PID as prefix if possible.
   * @param parentPid
   *          the shared parent PID
   * @return returns the relative PID. Absent if the PID is not relative to the given parent PID.
   */
  Optional<String> relativeTo(PID parentPid);

  /**
   * @return the number of child Ids
   */
  int countFieldIds();

}
