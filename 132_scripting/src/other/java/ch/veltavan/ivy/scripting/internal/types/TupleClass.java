package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.ITupleClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides access to class information about tuple objects.
 */
public class TupleClass extends JavaClass<Tuple> implements ITupleClass
{
  /** Metatype of this tuple. */
  private MetaType.MetaTypeTuple fTupleType;

  /**
   * List of the fields of the tuple.
   */
  private List<IIvyField> fFields;
  
  private Map<String, IIvyField> fFieldMap;

  /**
   * Creates a new tuple class for the given metatype.
   * @param tupleMemberType Metatype of the tupe for this TupleClass
   * @param repository the Ivy class repository for this tuple
   * @param localRepos the repository used to resolve the member types
   */
  public TupleClass(MetaType.MetaTypeTuple tupleMemberType, IIvyScriptClassRepository repository, IIvyScriptClassRepository localRepos)
  {
    super(tupleMemberType, repository);
    fTupleType = tupleMemberType;

    if (tupleMemberType instanceof MetaType.MetaTypeAnyTuple)
    {
      // Create unsafe tuple with empty field list. This means it is not
      // possible
      // to access any member of the tuple but it is possible to access single
      // members. The type of the accessed member depends on its runtime type.
      fFields = Collections.unmodifiableList(new ArrayList<IIvyField>());
      fFieldMap = new HashMap<String, IIvyField>();
    }
    else
    {
      // Create safe tuple
      List<IIvyField> fields = new ArrayList<IIvyField>(fTupleType
              .getMemberCount());
      // Fields are added in member order, so field index i matches member index i, which
      // getMemberType and castInto rely on.
      for (int i = 0; i < fTupleType.getMemberCount(); i++)
      {
        // Member types are resolved through localRepos, not through the repository passed to
        // super.
        fields.add(new IvyTupleField(this, fTupleType.getMemberName(i), localRepos
                .getIvyClassForMetaType(fTupleType.getMemberType(i)),
                fTupleType.getMemberDescription(i)));
      }
      fFields = Collections.unmodifiableList(fields);
      fFieldMap = new HashMap<String, IIvyField>();
      for (IIvyField field : fFields)
      {
        // If member names repeat, the later field replaces the earlier one in the map.
        fFieldMap.put(field.getName(), field);
      }
    }
  }

  /**
   * @return metatype of this tuple
   */
  @Override
  public MetaType.MetaTypeTuple getTupleType()
  {
    return fTupleType;
  }

  @Override
  public String getMemberName(int n) throws IndexOutOfBoundsException
  {
    return fTupleType.getMemberName(n);
  }
  
  @Override
  public IIvyClass<?> getMemberType(int n) throws IndexOutOfBoundsException
  {
    // For an any-tuple fFields is empty, so any n throws IndexOutOfBoundsException here.
    // getMemberName and getMemberCount read the metatype instead.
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
    // This returns null for an unknown name, and for every name on an any-tuple.
    return fFieldMap.get(fieldName);
  }

  @Override
  public List<IIvyField> getFields()
  {
    return fFields;
  }

  @Override
  public List<IIvyField> getVisibleFields(VisibilityLevel threshold, MemberMode mode)
  {
    return getFields();
  }

  @Override
  public Object castInto(Object castee) throws IvyScriptCastException
  {
    if (castee instanceof Tuple)
    {
      Tuple otherTuple = (Tuple)castee;
      // For an equal tuple type we can just keep the tuple object
      if (matchTypes(otherTuple, true))
      {
        // No cast needed
        return (Tuple)otherTuple;
      }
      else if (matchTypes(otherTuple, false))
      {
        // A tuple that is not of this exact type but is assignable is copied by position into a
        // new default tuple of this type, not by name. For example, (a:String, b:Number) cast to
        // (x:String, y:Number) copies a into x and b into y.
        Tuple castResult = Tuple.createDefault(this.getTupleType());
        for (int i = 0; i < otherTuple.getTupleType().getMemberCount(); i++)
        {
          castResult.set(i, otherTuple.get(i));
        }
        return castResult;
      }
    }
    throw new IvyScriptCastException(castee, this);
  }

  private boolean matchTypes(Tuple other, boolean exact)
  {
    // The class of other is looked up in the thread-local repository and assumed to be a
    // TupleClass.
    TupleClass rhs = (TupleClass)getRepository().getThreadLocalClassRepository().getIvyClassOf(other);
    if (exact)
    {
      // An exact match means equal tuple metatypes, as defined in equals below.
      return this.equals(rhs);
    }
    // The member counts must be equal. Then each member of other must be assignable, with
    // auto-casting, to the member at the same position here.
    if (rhs.getMemberCount() == getMemberCount())
    {
      for (int m=0; m < rhs.getMemberCount(); m++)
      {
        IIvyClass<?> lhsType = getMemberType(m);
        IIvyClass<?> rhsType = rhs.getMemberType(m);
        if (!lhsType.isAssigneableFrom(rhsType, true))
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
  public String getSimpleName() {
    return  fTupleType.getSimpleName();
  }

  @Override
  public MetaType.MetaTypeTuple getMetaType()
  {
    return fTupleType;
  }

  @Override
  public String toString()
  {
    return new StringBuilder("IvyClass: ").append(fTupleType.getName()).toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof TupleClass)
    {
      // Equality depends only on the metatype, so tuple classes from different repositories for
      // the same metatype are equal. hashCode must stay based on the same field.
      return fTupleType.equals(((TupleClass)obj).fTupleType);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return fTupleType.hashCode();
  }
  
  /**
   * Creates an empty tuple object with the type of this tuple class.
   * All elements are reseted to their default values.
   * @return new empty tuple object
   */
  @Override
  public Tuple newInstance()
  {
    // Each call creates a new tuple with every member set to its default.
    return Tuple.createDefault(fTupleType);
  }

}
