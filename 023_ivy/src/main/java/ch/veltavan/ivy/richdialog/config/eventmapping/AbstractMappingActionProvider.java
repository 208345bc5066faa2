package ch.veltavan.ivy.richdialog.config.eventmapping;

/**
 * Implements basic functionality which can be shared on different IEventMappingActionProviders.
 */
public abstract class AbstractMappingActionProvider implements IEventMappingActionProvider {
  /**
   * Values are returned exactly as passed to the constructor. The interface promises a non-null
   * name and description, so callers must not pass null.
   */
  private String fName;
  private String fDescription;
  private IEventMappingAction.EventMappingActionType fType;

  /**
   * Creates a new instance.
   * 
   * @param name
   *          name of this provider
   * @param description
   *          a description
   * @param type
   *          type of this provider
   */
  public AbstractMappingActionProvider(String name, String description, IEventMappingAction.EventMappingActionType type) {
    fName = name;
    fDescription = description;
    fType = type;
  }

  @Override
  public String getDescription() {
    return fDescription;
  }

  @Override
  public String getName() {
    return fName;
  }

  @Override
  public IEventMappingAction.EventMappingActionType getType() {
    return fType;
  }
};
