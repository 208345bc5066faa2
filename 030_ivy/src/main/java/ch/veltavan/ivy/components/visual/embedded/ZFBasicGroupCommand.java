/*
 * Shared base for commands that act on a group of fields. It sorts a selection into inner fields,
 * arcs entering or leaving the group, message gates on the border and annotation arcs that cross
 * it. It also provides helpers that move IO fields from one arc to another. computeArcCollections
 * must run after innerFields holds the group's nodes, because every classification is a membership
 * test on that set. Sub-commands run at once through executeCommand.
 */
package ch.veltavan.ivy.components.visual.embedded;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.IOZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZConnection;
import ch.veltavan.ivy.components.ZFConnectCommand;
import ch.veltavan.ivy.components.ZFDeleteFieldsCommand;
import ch.veltavan.ivy.components.ZFDisconnectCommand;
import ch.veltavan.ivy.components.ZFGenericCopyCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.DefaultArcComputerZ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <p>
 * ZFBasicGroupCommand.java
 * </p>
 * Base for group commands: sorts the inner fields and the arcs connecting
 * them to the outside.
 */
abstract class ZFBasicGroupCommand extends ZFacadeCommand
{
  //---Attributes----------------------------------------------
  protected final Set<ZField> innerFields = new HashSet<ZField>();
  /**
   * Holds arcs whose head is inside the group and whose tail is outside. clear sets this list and
   * outArcFields to null, so neither may be read after it.
   */
  protected ArrayList<ZField> inArcFields = new ArrayList<ZField>();
  protected ArrayList<ZField> outArcFields = new ArrayList<ZField>();
  /**
   * Keyed by an outgoing arc's tail path. Each value holds every path connected to that tail and
   * is collected once per tail.
   */
  protected final Map<ZPath, List<ZPath>> outArcGroups = new HashMap<ZPath, List<ZPath>>();
  /**
   * Fields at the outer end of message arcs that cross the border. In-gates are the tails of arcs
   * ending inside; out-gates are the heads of arcs starting inside.
   */
  protected final Set<ZField> inMessageGates = new HashSet<ZField>();
  protected final Set<ZField> outMessageGates = new HashSet<ZField>();
  protected Map<ZField, ZField> fieldMap;

  private final Map<ZField, ZField[]> arcFieldMap =
      new HashMap<ZField, ZField[]>();
  
  /**
   * Annotation arcs attached to an arc that has one end inside and one outside, each mapped to its
   * tail field and that arc.
   */
  protected final HashMap<ZField, ZField[]> annotationArcsAtBorder = new HashMap<ZField, ZField[]>();

  protected final DefaultArcComputerZ defaultArcComputer;

  //---Operations----------------------------------------------

  ZFBasicGroupCommand(ZFacade zFac)
  {
    super(zFac);
    
    defaultArcComputer = new DefaultArcComputerZ(zFac);
  }



  //  -----------------------------------------------------------------
  protected ComponentModule getModule()
  {
    return null;
  }

  //  -----------------------------------------------------------------
  protected void preExecute()
  {
    // implement nothing
  }

  //  -----------------------------------------------------------------
  protected void postExecute()
  {
    // implement nothing
  }

  //  -----------------------------------------------------------------
  protected void preUndo()
  {
    // implement nothing
  }

  //  -----------------------------------------------------------------
  protected void postUndo()
  {
    // implement nothing
  }

  //  -----------------------------------------------------------------
  public Map <ZField, ZField> getOldToNewFields() {
    return fieldMap;
  }

  protected Map<ZField, ZField[]> getArcFieldMap() {
      return arcFieldMap;
  }
  
  /**
   * Walks the given fields once and classifies each arc by whether its head and tail lie in
   * innerFields, skipping fields that are not arcs. Annotation arcs also decide whether their
   * annotation node joins or leaves innerFields.
   */
  void computeArcCollections(List<ZField> fields)
  {
    var annotationArcClass = ClassFinderAssistant.getInstance().annotationArcZClass;
    var messageArcClass = ClassFinderAssistant.getInstance().messageArcZClass;
    
    ArrayList<ZField> innerArcFields = new ArrayList<ZField>();
    
    for(ZField field : fields)
    {
      if(field.getZClass().getArcType() != null)
      {

        ZPath head = neighborPath(field, Aspects.HEAD);
        ZPath tail = neighborPath(field, Aspects.TAIL);
        if(field.getZClass() == annotationArcClass)
        {
          // The annotation points at an arc, so the decision rests on that arc's two ends rather
          // than on the head itself.
          if (head.getField().getZClass().getArcType() != null) {
            ZPath head1 = neighborPath(head.getField(), Aspects.HEAD);
            ZPath tail1 = neighborPath(head.getField(), Aspects.TAIL);
            // With both ends of the annotated arc inside, the annotation and its arc move with the
            // group.
            if (innerFields.contains(head1.getField()) && innerFields.contains(tail1.getField())) {
              innerFields.add(tail.getField());
              innerArcFields.add(field);
            }
            else
            {
              // With neither end inside, the annotation stays out of the group, even if it was
              // selected.
              if (!innerFields.contains(head1.getField()) && !innerFields.contains(tail1.getField())) {
                innerFields.remove(tail.getField());
              }
              else {
                // With exactly one end inside, the pair is recorded. The annotation arc counts as
                // inner only when its tail is in the group.
                annotationArcsAtBorder.put(field, new ZField[] { tail.getField(), head.getField() });
                if (innerFields.contains(tail.getField()))
                  innerArcFields.add(field);
              }
            }
          }
          else
          {
            // A plain annotation follows the annotated node, pulling its tail into the group or
            // taking it out.
            if(innerFields.contains(head.getField()))
            {
              innerArcFields.add(field);
              innerFields.add(tail.getField());
            }
            else
            {
              innerFields.remove(tail.getField());
            }
          }
        }
        else if (field.getZClass() == messageArcClass) {
          ZPath messageArcHead = neighborPath(field, Aspects.HEAD);
          ZPath messageArcTail = neighborPath(field, Aspects.TAIL);
          // The exclusive or keeps only message arcs with exactly one inner end, dropping arcs
          // that lie fully inside or fully outside.
          if (innerFields.contains(messageArcHead.getField()) ^ innerFields.contains(messageArcTail.getField())) {
            if (innerFields.contains(messageArcHead.getField()))
              inMessageGates.add(messageArcTail.getField());
            else if (innerFields.contains(messageArcTail.getField()))
              outMessageGates.add(messageArcHead.getField());
          }
        }
        else
        {
          // Adds 1 when the head is inner and 2 when the tail is inner. An arc from an inner node
          // to an outer one gives 0 + 2 = 2, an out arc.
          int arcType = 0;
          if(innerFields.contains(head.getField()))
            ++arcType;
          if(innerFields.contains(tail.getField()))
            arcType += 2;
     
          switch(arcType)
          {
          case 1: // in arc
            this.inArcFields.add(field);
            this.addToInArcGroup(tail, field);
            break;
          case 2: // out arc
            this.outArcFields.add(field);
            // The connected paths are fetched only for the first arc from each tail; later arcs
            // from the same tail reuse that entry.
            if(!this.outArcGroups.containsKey(tail))
              this.outArcGroups.put(tail, field.getOwner().connectedPaths(tail));
            break;
          case 3: // inner arc
            innerArcFields.add(field);
            break;
          default: // arc touching no inner field
          }  
        }
      }
    }
    // Inner arcs join the set only after the loop, so the membership tests above see nodes and
    // annotation tails but not arcs.
    innerFields.addAll(innerArcFields);

  }
  
  /**
   * Hook called for each incoming arc with its tail outside the group; it does nothing here.
   */
  void addToInArcGroup(ZPath tail, ZField field) {
      // nothing to do by default
  }


  //  -----------------------------------------------------------------
  void removeSpecialIOs(Collection<ZField> fields)
  {
   // Drops each IO field whose connection leads to a field outside the collection. The iterator's
   // remove keeps the loop valid, and the break stops after the first such connection because the
   // field is already gone.
   for(Iterator<ZField> iter = fields.iterator(); iter.hasNext(); )
   {
     ZField field = iter.next();
     if(field.getZClass() instanceof IOZClass)
     {
       for(ZConnection conn : field.getOwner().connections())
       {
         if(conn.contains(field))
         {
           ZField sibling = conn.pathA().getField() == field ? conn.pathB().getField() : conn.pathA().getField();
           if(!fields.contains(sibling))
           {
             iter.remove();
             break;
           }
         }
       }
     }
   }
  }

  //  -----------------------------------------------------------------
  void copyBigArcIOs(ZField oldArc, ZField newArc)
  {
    // Copies the IO fields on the old arc's IO port into the new arc's owner and connects each
    // copy to the new arc's IO port. The originals are deleted from the old owner only after the
    // copies and their connections exist.
    List<ZPath> oldIoPaths = neighborPathes(oldArc, Aspects.IO_PORT);
    if(oldIoPaths.isEmpty()) return;
    List<ZField> oldIos = oldIoPaths.stream().map(TAKE_FIRST).collect(Collectors.toList());

    // copy IO-fields to new arc class
    ZFGenericCopyCommand ccmd = new ZFGenericCopyCommand(oldIos, oldArc.getOwner(), newArc.getOwner(), zFacade());
    executeCommand(ccmd);

    // and connect to that copied IO (fields.)
    ZField arcPort = newArc.getZClass().fieldWithAspect(Aspects.IO_PORT);
    for(ZField ioField : ccmd.getOldToNewFields().values())
    {
      ZField ioPort = ioField.getZClass().fieldWithAspect(Aspects.IO_PORT);
      ZFConnectCommand connCmd = new ZFConnectCommand (newArc.getOwner(), newArc, arcPort, ioField, ioPort, zFacade());
      executeCommand(connCmd);
    }
    ZFDeleteFieldsCommand delCmd = new ZFDeleteFieldsCommand(oldArc.getOwner(), ccmd.getOldToNewFields().keySet().iterator(), false, zFacade());
    executeCommand(delCmd);
  }
  
  //  -----------------------------------------------------------------
  void reconnectBigArcIOs(ZField oldArc, ZField newArc)
  {
    // Moves each IO connection from the old arc's port to the new arc's port within the old arc's
    // owner; the IO fields themselves stay where they are.
    List<ZPath> ioPaths = neighborPathes(oldArc, Aspects.IO_PORT);
    if(ioPaths.isEmpty()) return;

    ZField newArcPort = newArc.getZClass().fieldWithAspect(Aspects.IO_PORT);
    ZField oldArcPort = oldArc.getZClass().fieldWithAspect(Aspects.IO_PORT);

    for(ZPath ioPath : ioPaths)
    {
      ZField ioField = ioPath.getField();
      ZField ioPort = ioPath.getSubField();

      // The old connection is removed first, so the IO field is never attached to both arcs at
      // once.
      ZFDisconnectCommand discCmd = new ZFDisconnectCommand(oldArc.getOwner(),
          oldArc, oldArcPort, ioField, ioPort, zFacade());
      executeCommand(discCmd);

      ZFConnectCommand connCmd = new ZFConnectCommand(oldArc.getOwner(),
          newArc, newArcPort, ioField, ioPort, zFacade());
      executeCommand(connCmd);
    }
  }

  //  -----------------------------------------------------------------
  private static final Function<ZPath,ZField> TAKE_FIRST = path -> path.getField();
  
  //  -----------------------------------------------------------------
  static ZPath neighborPath(ZField arc, String aspect)
  {
    // Returns the first connected path, or null when nothing is connected or the arc class lacks
    // the aspect.
    List<ZPath> paths = neighborPathes(arc, aspect);
    return paths.isEmpty() ? null : paths.get(0);
  }
  
  //  -----------------------------------------------------------------
  static List<ZPath> neighborPathes(ZField arc, String aspect)
  {
    ZField port = arc.getZClass().fieldWithAspect(aspect);
    if(port == null) return List.of();
    return arc.getOwner().connectedPaths(new ZPath(arc, port));
  }

  //  -----------------------------------------------------------------
  void clear()
  {
    // Only these two lists are dropped; the other collections keep their contents.
    inArcFields = null;
    outArcFields = null;
  }

  //  -----------------------------------------------------------------
  void executeCommand(ZFacadeCommand com)
  {
    // Every sub-command in this class runs through here and takes effect immediately.
    com.execute();
  }

  //  -----------------------------------------------------------------
  public boolean isUndoable() {
      return true;
  }
  
  protected void performUndo() {
      // nothing to undo
  }
  
  static <T> ArrayList<T> enum2list(Enumeration<T> enumeration)
  {
    // Drains the enumeration in order, which leaves it exhausted.
    ArrayList<T> result = new ArrayList<T>();
    while(enumeration.hasMoreElements())
    {
      result.add(enumeration.nextElement());
    }
    return result;
  }
  
}
