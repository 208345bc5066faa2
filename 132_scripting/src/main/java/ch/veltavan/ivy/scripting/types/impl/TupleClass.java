/*
 * Describes a tuple type to scripts, built from a tuple meta type. The constructor turns each
 * member into a field whose type is resolved through the local repository, and indexes those
 * fields by name; the "any tuple" meta type gets no fields. Names, counts, meta type, equality and
 * hash come from the meta type, while member types come from the resolved fields. castInto returns
 * tuples of the identical type as they are. For tuples whose members are assignable one by one, it
 * copies their values into a new tuple of this type.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.ITupleClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyTupleField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TupleClass extends JavaClass<Tuple> implements ITupleClass
{
  /**
   * The meta type describes member names, types and descriptions, and it alone decides equality.
   */
  private MetaType.MetaTypeTuple fTupleType;
  private List<IIvyField> fFields;
  /**
   * Name lookup for getField. If two members share a name, the later field wins, because put
   * replaces the earlier entry.
   */
  private Map<String, IIvyField> fFieldMap;

  public TupleClass(MetaType.MetaTypeTuple tupleMemberType, IIvyScriptClassRepository repo, IIvyScriptClassRepository localRepos)
  {
    super(tupleMemberType, repo);
    fTupleType = tupleMemberType;
    // The any-tuple case is handled first and keeps empty fields. getField then returns null for
    // any name, and getMemberType throws for every index.
    if( tupleMemberType instanceof MetaType.MetaTypeAnyTuple )
    {
      fFields = Collections.unmodifiableList(new ArrayList<IIvyField>());
      fFieldMap = new HashMap<String, IIvyField>();
      return;
    }
    List<IIvyField> fields = new ArrayList<>(fTupleType.getMemberCount());

    for( int i = 0; i < fTupleType.getMemberCount(); i++ )
    {
      // Member types are resolved through localRepos, not through the repository passed to the
      // superclass.
      fields.add(new IvyTupleField(this, fTupleType.getMemberName(i), localRepos.getIvyClassForMetaType(fTupleType.getMemberType(i)),
              fTupleType.getMemberDescription(i)));
    }
    fFields = Collections.unmodifiableList(fields);
    fFieldMap = new HashMap<String, IIvyField>();
    for( IIvyField field : fFields )
    {
      fFieldMap.put(field.getName(), field);
    }
  }

  @Override
  public MetaType.MetaTypeTuple getTupleType()
  {
    return fTupleType;
  }

  @Override
  public String getMemberName(int n)  throws IndexOutOfBoundsException
  {
    return fTupleType.getMemberName(n);
  }
  
  @Override
  public IIvyClass<?> getMemberType(int n)  throws IndexOutOfBoundsException
  {
    // Unlike getMemberName, this reads the resolved field, so it returns the repository's class
    // for the member's meta type.
    return fFields.get(n).getType();
  }

  @Override
  public int getMemberIndex(String name)
  {
    return fTupleType.getMemberIndex(name);
  }

  @Override
  public int getMemberCount()
  {
    return fTupleType.getMemberCount();
  }

  @Override
  public IIvyField getField(String fieldName)
  {
    return fFieldMap.get(fieldName);
  }

  @Override
  public List<IIvyField> getFields()
  {
    return fFields;
  }

  @Override
  public List<IIvyField> getVisibleFields(MemberMode mode)
  {
    // The mode is ignored, so every tuple member counts as visible.
    return getFields();
  }

  
  @Override
  public Object castInto(Object castee) throws IvyScriptCastException
  {
    // Example: member types are not identical, but the counts match and each member type here
    // accepts the other's at the same index with autocasting. A new default tuple of this type
    // then receives the other's values in index order, and the original is left untouched. A
    // non-Tuple, or a tuple failing both checks, throws.
    if( castee instanceof Tuple) {
      Tuple otherTuple = (Tuple)castee;
      if( matchTypes(otherTuple, true)) {
        return otherTuple;
      }
      if (matchTypes(otherTuple, false)) {
        //create a new tuple of the target type
        Tuple castResult = Tuple.createDefault(getTupleType());
        // The loop bound comes from the other tuple; it equals this class's count once the
        // non-exact match has succeeded.
        for (int i=0; i< otherTuple.getTupleType().getMemberCount(); i++) {
          castResult.set(i, otherTuple.get(i));
        }
        return castResult;
      }
      
    }
    throw new IvyScriptCastException(castee, this);    
  }

  private boolean matchTypes(Tuple other, boolean flgExact)
  {
    // The other tuple's class is looked up in the thread-local repository and cast to TupleClass.
    // The exact check then compares meta types through equals.
    TupleClass rhs = (TupleClass) getRepository().getThreadLocalClassRepository().getIvyClassOf(other);

    if (flgExact) {
      return this.equals(rhs);
    } 
    
    if( rhs.getMemberCount() == getMemberCount() )
    {
      for( int m = 0; m < rhs.getMemberCount(); m++ )
      {
        IIvyClass<?> lhsType = this.getMemberType(m);
        IIvyClass<?> rhsType = rhs.getMemberType(m);
        // Autocasting is allowed for each member, and the first member that does not fit ends the
        // check with false.
        if( !lhsType.isAssigneableFrom(rhsType,true) ) 
        {
          return false;
        }

      }
      return true;
    }
    return false;

  }
  
  @Override
  public String getName()
  {
    return fTupleType.getName();
  }

  @Override
  public String getSimpleName()
  {
    return fTupleType.getSimpleName();
  }

  @Override
  public MetaType.MetaTypeTuple getMetaType()
  {
    return fTupleType;
  }
  
  @Override
  public String toString()
  {
    return "IvyClass: " + fTupleType.getName();
  }
  
  /**
   * Two tuple classes are equal when their meta types are equal, whatever repositories built them.
   * hashCode uses the same meta type, so the two stay consistent.
   */
  @Override
  public boolean equals(Object obj)
  {
    if( obj == this )
      return true;

    if( obj instanceof TupleClass )
    {
      return (fTupleType.equals(((TupleClass) obj).fTupleType));
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return fTupleType.hashCode();
  }
  
  @Override
  public Tuple newInstance()
  {
    // Creates a tuple of this meta type filled with Tuple's default values.
    return Tuple.createDefault(fTupleType);
  }


}
