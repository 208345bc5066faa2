package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.db.IDatabaseElement;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

@MComposite
class DatabaseElement implements IDatabaseElement {
  private IProcessModelVersion processModelVersion;
  private String processElement;
  private String sqlStatement;

  /**
   * Internal use only.<br>
   * New executed statement for the given process model version.
   */
  DatabaseElement(IProcessModelVersion _processModelVersion, String _processElement, String _sqlStatement) {
    processElement = _processElement;
    processModelVersion = _processModelVersion;
    // The SQL kept here is the statement seen when the element was first recorded; later
    // statements of the same element only go to the execution history.
    sqlStatement = _sqlStatement;
  }

  /**
   * Internal use only.<br>
   * The pid of the database element on which the statement was executed as raw pid
   */
  @Override
  @MItem(description = "Process element id of the database element")
  public String getProcessElementId() {
    return processElement;
  }

  /**
   * Internal use only.<br>
   * The process model version on which the element was executed
   */
  @Override
  public IProcessModelVersion getProcessModelVersion() {
    return processModelVersion;
  }

  @MItem(description = "Process model version this database element is deployed to", name = "processModelVersion")
  public String getProcessModelVersionVersionName() {
    // Application name, a slash, then the version name. Needs a non-null process model version,
    // which ExternalDatabase always passes.
    return processModelVersion.getApplication().getName() + "/" + processModelVersion.getVersionName();
  }
  
  /**
   * Internal use only.<br>
   * The sql statement that was executed
   */
  @Override
  @MItem
  public String getSql() {
    return sqlStatement;
  }
}
