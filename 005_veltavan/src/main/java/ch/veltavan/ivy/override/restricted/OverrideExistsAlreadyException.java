package ch.veltavan.ivy.override.restricted;

/**
 * Thrown when a component that is overridden already is to be overridden again.
 */
public class OverrideExistsAlreadyException extends Exception {
  private static final long serialVersionUID = 1L;

  private final String originalId;
  private final OverrideType type;

  public OverrideExistsAlreadyException(String originalId, OverrideType type) {
    super("The " + type + " '" + originalId + "' is overridden already");
    this.originalId = originalId;
    this.type = type;
  }

  public String getOriginalId() {
    return originalId;
  }

  public OverrideType getType() {
    return type;
  }
}
