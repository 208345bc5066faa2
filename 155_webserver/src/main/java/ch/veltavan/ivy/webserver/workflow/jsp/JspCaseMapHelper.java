/*
 * Static helper that returns a new list of case maps ordered by the fully qualified name of each
 * one's file.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class JspCaseMapHelper 
{
    private JspCaseMapHelper()
    {
    }    
    
    public static List<ICaseMap> sortByFullyQualifiedName(Collection<ICaseMap> caseMaps)
    {
      // Uses case-sensitive String order, so "B" sorts before "a"; the input collection itself is
      // left unchanged.
      return caseMaps.stream().sorted((cm1, cm2) -> cm1.getFilename().getFullyQualifiedName()
              .compareTo(cm2.getFilename().getFullyQualifiedName())).collect(Collectors.toList());
    }    
}
