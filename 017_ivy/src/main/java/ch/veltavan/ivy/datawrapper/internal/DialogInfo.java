/*
 * Reads and writes a dialog element's aspects for out links, output types, page archiving, role
 * exception and responsibility, on top of the template aspects it inherits. The two out-link
 * methods work as a pair. setOutLinks stores the whole link list on the element and writes one
 * ivp=="…" condition onto each outgoing arc, in arc order. getOutLinks reads those conditions back
 * and generates names for arcs that have none. getOutputTypes counts the out nodes found by
 * getConnectedTypedOutNodes and reports one type name per node found.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IDialogInfo;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps the out links, output types, page archiving, role exception and
 * responsibility aspects of a dialog element.
 */
public class DialogInfo extends DialogSimpleInfo implements IDialogInfo
{
  /**
   * Aspect keys this wrapper answers for in representsAspect, besides those claimed by
   * DialogSimpleInfo.
   */
  private static final List<String> OWN_TYPES = Arrays.asList(
         Aspects.OUT_COND,
         Aspects.OUT_LINKS,
         Aspects.OUT_TYPES,
         Aspects.PAGE_ARCHIVING_ACTIVATED,
         Aspects.PAGE_ARCHIVE_NAME,
         Aspects.ROLE_EXCEPTION,
         Aspects.RESPONSIBILITY);
/**
 * Type name reported for every output when it is non-null; when it is null, getOutputTypes falls
 * back to the element's own type name.
 */
private String constantOutTypes;

  public DialogInfo(DataWrapperNode<?> dw, String _constantOutTypes)
  {
    super(dw);
    constantOutTypes = _constantOutTypes;    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getOutLinks()
  {
    // Outgoing arcs are read in the order the query assistant returns them, and that order lines
    // each arc up with its slot in the result.
    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.OUT);
    ArrayList<String> arcIvps = new ArrayList<String>();
    int nbOuts=0;
    for (ZObject arc : arcs)
    {
      arcIvps.add(DatawrapperHelper.getText(arc, Aspects.OUT_COND,""));
      nbOuts++;
    }
    String[] links= new String[nbOuts];
    for (int r=0; r<nbOuts; r++)
    {
      String ivp = arcIvps.get(r);
      // Conditions are written by setOutLinks as ivp=="name". For ivp=="LinkA.ivp", start is 0, so
      // the substring runs from 0+3+3=6 (skipping ivp==") up to the closing quote and yields
      // LinkA.ivp. An arc whose condition has no "ivp" keeps a null slot.
      int start = ivp.indexOf("ivp");
      if (start>=0)
      {
        links[r]= ivp.substring(start+"ivp".length()+3, ivp.length()-1);
      }
    }
    // Each null slot gets the first name LinkA.ivp, LinkB.ivp, … that no slot holds yet, generated
    // names included. For slots [null, LinkA.ivp, null], slot 0 gets LinkB.ivp and slot 2 gets
    // LinkC.ivp.
    for (int r=0; r<nbOuts; r++)
    {
      if (links[r]==null)
      {
        boolean alreadyUsed =true;
        String newIvp="";
        int i=0;
        while (alreadyUsed)
        {
          newIvp="Link"+(new Character((char) ('A'+i)))+"."+"ivp";
          alreadyUsed = false;
          for (int j=0;j<nbOuts; j++)
          {
            if ((links[j]!=null) && (newIvp.equals(links[j]))) alreadyUsed=true;
          }
          i++;
        }
        links[r]=newIvp;
      }
    }
    return links;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOutLinks(String[] outLinks, boolean setOutArcNames)
  {
    // Entries without a case-insensitive .ivp suffix get one appended in the caller's own array,
    // so the caller sees the changed values.
    for (int o=0; o<outLinks.length;o++)
    {
      if ((outLinks[o]!=null)&&(!outLinks[o].toLowerCase().endsWith(".ivp")))
      {
        outLinks[o]=outLinks[o]+".ivp";
      }

    }
    // The full list is stored on the element even when it has more entries than there are arcs.
    setText(Aspects.OUT_LINKS, StringUtil.stringArray2LiteralSequence(outLinks));
    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.OUT);
    int idx=0;
    for (ZObject arc : arcs)
    {
      // Arcs past the end of the array, and arcs whose entry is null or empty, have their
      // condition cleared.
      if ((outLinks.length>idx)&&(outLinks[idx]!=null)&&(outLinks[idx].length()>0))
      {
        DatawrapperHelper.setText(arc,Aspects.OUT_COND,"ivp==\""+outLinks[idx]+"\"", getZFacade());
        if (setOutArcNames)
        {
          String existingName = DataWrapperUtils.getName(arc);
          // The arc is renamed only when it has no name, or when its name looks like an old link
          // name (ends in .ivp) and differs from the new one; other user-given names are kept.
          if ((existingName==null) || (existingName.endsWith(".ivp")&&!existingName.equals(outLinks[idx]))) {
            DataWrapperUtils.setStyledName(arc, StyledTextUtil.convertText2Doc(outLinks[idx]), getZFacade());
          }
        }
      }
      else DatawrapperHelper.setText(arc,Aspects.OUT_COND,"", getZFacade());
      // Every outgoing arc's expression is set to data, whether or not it received a condition.
      DatawrapperHelper.setText(arc,Aspects.EXPR,"data", getZFacade());
      idx++;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isPageArchivingActivated()
  {
    // Only the exact text true counts as activated; a missing aspect reads as empty and so as
    // false.
    return getText(Aspects.PAGE_ARCHIVING_ACTIVATED, "").equals("true");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPageArchivingActivated(boolean activated)
  {
    setText(Aspects.PAGE_ARCHIVING_ACTIVATED, String.valueOf(activated));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPageArchiveName()
  {
    return getText(Aspects.PAGE_ARCHIVE_NAME, "");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPageArchiveName(String pageArchiveName)
  {
    setText(Aspects.PAGE_ARCHIVE_NAME, pageArchiveName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getRoleException()
  {
    return getText(Aspects.ROLE_EXCEPTION, "");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRoleException(String re)
  {
    // A null value leaves the stored role exception unchanged instead of clearing it.
    if (re != null)
    {
      setText(Aspects.ROLE_EXCEPTION, re);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRoleName(String roleName)
  {
    setText(Aspects.RESPONSIBILITY, roleName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getRoleName()
  {
    // Returns null, not an empty string, when no responsibility has been stored.
    return getText(Aspects.RESPONSIBILITY, null);
  }

  /** {@inheritDoc} */
  @Override
  public void setOutputTypes(String[] types)
  {
    // The types are only stored here; getOutputTypes does not read this aspect back.
    String allTypes = StringUtil.stringArray2LiteralSequence(types);
    setText(Aspects.OUT_TYPES, allTypes);
  }

  /** {@inheritDoc} */
  @Override
  public String[] getOutputTypes()
  {
    // With includeComponents false, arcs that end on no place are skipped. The array therefore has
    // one entry per out node found, which can be fewer than the number of arcs.
    String[] types = new String[getConnectedTypedOutNodes(Aspects.OUT, false).length];
    String dataClassName;
    if (constantOutTypes!=null)
      dataClassName = constantOutTypes;
    else
      dataClassName = getType().getName();

    Arrays.fill(types, dataClassName);
    return types;
  }

  
  /**
   * Maps each arc on the given aspect to the node it leads to. Arcs of the two special arc classes
   * map to themselves, and other arcs map to their single head place. When an arc has no place and
   * includeComponents is set, the search goes on into components, and a null entry marks an arc
   * whose target cannot be resolved.
   */
  private ZObject[] getConnectedTypedOutNodes(String aspect, boolean includeComponents)
  {
    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), aspect);
    ArrayList<ZObject> nodes = new ArrayList<ZObject>();
    Iterator<ZObject> iter = arcs.iterator();
    while (iter.hasNext())
    {
      ZObject arc = iter.next();
      if (arc.getZClass() == ClassFinderAssistant.getInstance().sjArcZClass
              || arc.getZClass() == ClassFinderAssistant.getInstance().tkArcZClass)
      {
        // We have to return something for every out-arc.
        nodes.add(arc);
        continue;
      }
      List<ZObject> places = getZFacade().getQueryAssistant().distantNodes(arc, Aspects.HEAD);
      assert places.size() <= 1 : "Arc should have at most one place" + places;
      if (places.size() > 0)
      {
        nodes.add(places.get(0));
      }
      else if (includeComponents)
      {        
        // With no chain the arc itself is taken as the last arc; otherwise the search uses the
        // last arc of the single chain.
        List<List<ZObject>> chains = getZFacade().getQueryAssistant().chainsIncludingDangling(arc, Aspects.HEAD);
        assert chains.size() <= 1 : "Maximum one chain expected";
        ZObject lastArc = null;
        if (chains.size() == 0)
        {
          lastArc = arc; // no chain, the arc may be dangling
        }
        else
        {
        	List<ZObject> chain = chains.get(0);
			if (chains.size() > 0) {
				// There is only one chain.  The last arc in that chain is
				// dangling.
				// The last arc in the chain is the one ending on the
				// head aspect of the component.
				lastArc = chain.get(chain.size() - 1);
			} else {
				throw new IllegalStateException("chain size is 0");
			}
		}
        ZObject lastPathParent = lastArc.getSupernode();
        // The lookup lists the paths in the supernode's class that connect the last arc's field to
        // its head field. At most one such path is expected.
        Enumeration<ZPath> pathEnum = java.util.Collections.enumeration(lastPathParent.getZClass().connectedPaths(new ZPath(
                lastArc.getField(), lastArc.getZClass().fieldWithAspect(Aspects.HEAD))));
        if (pathEnum.hasMoreElements())
        {
          ZPath path = pathEnum.nextElement();
          assert !pathEnum.hasMoreElements() : "Only one path expected";
          ZField subField = path.getSubField();
          // A gate sub-field means the arc ends on a gate inside the component, so that gate's
          // subnode is used; otherwise the component itself (the supernode's supernode) is used.
          if (subField.getZClass() instanceof GateZClass)
          {
            nodes.add(lastPathParent.findSubnode(path.getField()));
          }
          else
          {
            nodes.add(lastPathParent.getSupernode());
          }
        }
        else
        {
          nodes.add(null);
        }
      }
    }

    ZObject[] result = new ZObject[nodes.size()];
    nodes.toArray(result);
    return result;
  }


  /**
   * Claims this wrapper's own aspects and, through super, the template aspects.
   */
  @Override
  public boolean representsAspect(String aspect)
  {
    if (OWN_TYPES.contains(aspect) || super.representsAspect(aspect))
    {
      return true;
    }
    return false;
  }

}
