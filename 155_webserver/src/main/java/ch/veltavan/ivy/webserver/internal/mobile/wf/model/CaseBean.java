/*
 * Mutable data holder for a case's id, name, description and document list; each getter returns
 * whatever its setter last stored, with no copying or checks.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.model;

import java.util.List;

/**
 * JSON shape of the case of a task for the mobile client, with its documents.
 */
public class CaseBean
{
  private long id;
  private String name;
  private String description;
  /**
   * Null until set; the caller's list is kept by reference, so later changes to it show here.
   */
  private List<DocumentBean> documents;

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public List<DocumentBean> getDocuments()
  {
    return documents;
  }

  public void setDocuments(List<DocumentBean> documents)
  {
    this.documents = documents;
  }
}
