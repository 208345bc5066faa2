/*
 * Lists the resource data models; each constant carries a display name and the name of the
 * provider that manages it, and toString returns the provider name rather than the display name,
 * so string concatenation or logging of a constant shows, for example, "Process Manager" for
 * PROCESS. The deprecated RICH_DIALOG constant is still listed, which is why the enum suppresses
 * deprecation warnings.
 */
package ch.veltavan.ivy.resource.datamodel;

/**
 * Enumeration of all known resource data models.
 */
@SuppressWarnings("deprecation")
public enum DataModel
{
  DATACLASS("Data Class", "Data Class Manager"),
  PROCESS("Process", "Process Manager"),
  /**
   * Kept as a constant despite deprecation; USER_DIALOG appears next to it with its own provider.
   */
  @Deprecated
  RICH_DIALOG("Rich Dialog", "Rich Dialog Manager"),
  USER_DIALOG("User Dialog", "User Dialog Manager"),
  RICH_DIALOG_DESCRIPTOR("Rich Dialog Description", "Rich Dialog Descriptor Manager"),
  ROLE_CONFIG("Role Configuration", "Role Configuration Manager"),
  WEBSERVICE_CONFIG("Web Service Configuration", "Web Service Configuration Manager"),
  LIBRARY_CONFIG("Library Configuration", "Library Configuration Manager"),
  EXTERNAL_DATABASE_CONFIG("Database Configuration", "External Database Configuration Manager"),
  TEST_USER_CONFIG("User Configuration", "User Configuration Manager"),
  RICH_DIALOG_EVENT_MAPPING("Rich Dialog Event Mapping", "Rich Dialog Event Mapping Manager"),
  PROCESS_DATA_PERSISTENCE_CONFIG("Process Data Persistence Configuration", "Process Data Persistence Configuration Manager"),
  OVERRIDE_CONFIG("Override Configuration", "Override Manager"),
  REST_CLIENT_CONFIG("Rest Client Configuration", "Rest Client Manager"),
  CASE_MAP("Case Map", "Case Map Manager");
  
  /**
   * Both names are stored unchecked; every constant passes non-null literals.
   */
  private DataModel(String name, String providerName)
  {
    this.name = name;
    this.providerName = providerName;
  }
  
  /**
   * Get the name of the provider responsible for the resource data model.
   */
  public String getProviderName()
  {
    return this.providerName;
  }
  
  /**
   * Get the name of the resource data model.
   */
  public String getName()
  {
    return this.name;
  }
  
  /**
   * Returns the provider name, not getName(), so PROCESS prints as "Process Manager".
   */
  @Override
  public String toString()
  {
    return this.providerName;
  }

  // private fields
  private String providerName;
  /**
   * Set once in the constructor and never changed.
   */
  private String name;
}
