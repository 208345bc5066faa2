/*
 * Collects ids of elements dropped while reading a file and later logs them grouped by cause.
 * Deleted ids and deleted type fields are kept in two sets. logIdDeletion first removes ids that
 * match deprecated types or recorded type fields, then ids that match the conversion's deprecated
 * ids. Any ids still left are reported as an error.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class RemovalTracker
{
  public static final Logger LOGGER = Logger.getLogger(FileInParser.class);
  private final Set<String> deletedIds = new HashSet<>();
  private final Set<String> deletedTypeFields = new HashSet<>();
  /**
   * The supplier is queried at logging time, so the conversion in effect then decides what counts
   * as deprecated.
   */
  private final Supplier<FormatConversion> format;
  
  public RemovalTracker(Supplier<FormatConversion> format)
  {
    this.format = format;
  }
  
  public boolean hasDeletedIds()
  {
    return !deletedIds.isEmpty();
  }
  
  public void logIdDeletion(ComponentModule module)
  {
    // The work is done on a copy, so deletedIds stays intact for later processDeletedException
    // checks.
    Set<String> delete = new HashSet<>(deletedIds);
    // Types are filtered first, so an id that is both a deprecated type and a deprecated aspect is
    // logged only as an element.
    Set<String> deprecatedTypes = logExpectedTypeDeletion(delete);
    delete.removeAll(deprecatedTypes);
    Set<String> deprecates = logExpectedAspectDeletion(delete);
    delete.removeAll(deprecates);

    if (!delete.isEmpty())
    {
      LOGGER.error("removing unknown ids: " + delete + " of "+module);
    }
  }

  private Set<String> logExpectedAspectDeletion(Set<String> delete)
  {
    List<String> knownDeprecates = format.get().getDeprecatedIds();
    Set<String> deprecates = delete.stream().filter(id -> knownDeprecates.contains(id)).collect(Collectors.toSet());
    if (!deprecates.isEmpty())
    {
      LOGGER.info("removing deprecated aspects: " + deprecates);
    }
    return deprecates;
  }

  private Set<String> logExpectedTypeDeletion(Set<String> deprecates)
  {
    List<String> knownTypes = format.get().getDeprecatedTypes();
    // An id qualifies if the conversion lists it as a deprecated type or if addDeletedType
    // recorded it.
    Set<String> deprecatedTypes = deprecates.stream().filter(id -> knownTypes.contains(id) || deletedTypeFields.contains(id)).collect(Collectors.toSet());
    if (!deprecatedTypes.isEmpty())
    {
      LOGGER.info("removing deprecated elements: " + deprecatedTypes);
    }
    return deprecatedTypes;
  }

  public final void addDeletedId(String extendedId)
  {
    deletedIds.add(extendedId);
  }

  public final void addDeletedType(String extendedId)
  {
    deletedTypeFields.add(extendedId);
  }

  public final void processDeletedException(FIDeletedException ex) throws FIProceedableException
  {
    String extendedId = ex.getExtendedId();
    // Only the first deletion of an id is recorded and turned into a proceedable exception; a
    // repeat of the same id returns quietly.
    if (!deletedIds.contains(extendedId))
    {
      addDeletedId(extendedId);
      throw new FIProceedableException(ex.getMessage());
    }
  }
}
