/*
 * Adds each non-null SearchMatch reported by a JDT search to a list the caller supplies and keeps,
 * so the results are read from that list after the search.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.search;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;

public class PackageSearchRequestor extends SearchRequestor
{

  // collects the matches reported by the search
  private ArrayList<SearchMatch> matchlist;

  public PackageSearchRequestor(ArrayList<SearchMatch> m)
  {
    matchlist = m;
  }

  @Override
  public void acceptSearchMatch(SearchMatch match) throws CoreException
  {
    if(null != match)
    {
      matchlist.add(match);
    }
  }

}
