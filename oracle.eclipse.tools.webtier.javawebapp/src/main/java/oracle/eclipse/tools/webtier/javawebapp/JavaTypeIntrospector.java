package oracle.eclipse.tools.webtier.javawebapp;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.util.ObjectUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webtier.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector;
import oracle.eclipse.tools.webtier.common.services.variables.DataType;
import oracle.eclipse.tools.webtier.common.services.variables.IDataTypeChangeListener;
import oracle.eclipse.tools.webtier.common.services.variables.JavaDataType;
import oracle.eclipse.tools.webtier.common.services.variables.MethodInfo;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;

/**
 * Java Type Introspector
 */
// TODO Refactor JavaType to a separate (non-OSGi) project that can be shared with other half of subsystem.
// TODO Could use Eclipse resources in this project
// TODO Set project description characteristics on DataType objects
public class JavaTypeIntrospector implements IDataTypeIntrospector
{
	private final Project									_project;
	private final IElementChangedListener					_javaTypeChangedListener;
	/**
	 * The generic-type accessors are looked up reflectively once for all instances. The flag is
	 * set before the lookup, so a failed lookup is never retried. With both methods null, no
	 * generic component types are computed.
	 */
	private static boolean									mComputedGenericMethods;
	private static Method									mGenericReturnTypeMethod;
	private static Method									mGenericFieldTypeMethod;

	public JavaTypeIntrospector( final Project project )
	{
		_project = project;

		if (!mComputedGenericMethods) {
			mComputedGenericMethods = true;
			try {
                ClassLoader cl = getClass().getClassLoader();
				mGenericReturnTypeMethod = ReflectionUtil.findMethod(cl, Method.class.getName(), "getGenericReturnType", null); //NOI18N
				mGenericFieldTypeMethod = ReflectionUtil.findMethod(cl, Field.class.getName(), "getGenericType", null); //NOI18N
			} catch (Exception ex) {
				mGenericFieldTypeMethod = null;
				mGenericReturnTypeMethod = null;
			}
		}

		/** watch for changes to java types */
		_javaTypeChangedListener = new JavaTypeChangeListener();

		// This stays registered with JavaCore until dispose removes it.
		JavaCore.addElementChangedListener( _javaTypeChangedListener );
	}

	/**
	 * Only the names seeded in the cache share an instance. Every other name gets a fresh
	 * JavaDataType on each call, so nothing built here is cached. A null name reaches the cache
	 * lookup and comes back as an unknown type.
	 */
	private DataType getDataType( String typeName )
	{
		DataType dt = this.getCachedType( typeName );
		if( dt != null )
		{
			return dt;
		}

		if( typeName != null )
		{
			typeName = JavaDataType.signatureToJniName( typeName );
			// Only these two simple names are qualified here. Simple names like String resolve
			// through the aliases cacheLangType stores.
			if( typeName.equals( "Exception" ) ) //$NON-NLS-1$
			{
				typeName = "java.lang.Exception"; //$NON-NLS-1$
			}
			else if( typeName.equals( "Throwable" ) ) //$NON-NLS-1$
			{
				typeName = "java.lang.Throwable"; //$NON-NLS-1$
			}
		}
		
		dt = new JavaDataType( this, typeName, _project );

		if( typeName == null || typeName.length() == 0 )
		{
			dt.setUnknown();
		}
		else if( !this.checkArrayType( dt ) )
		{
			// Set loaded false so that it can be loaded when necessary
			dt.setLoaded( false );
		}
		return dt;
	}

	/**
	 * Requires a non-empty name; getDataType rules out empty names before calling this. Only
	 * one-dimensional arrays are recognised. "[Ljava.lang.String;" gives "java.lang.String" and
	 * "[I" gives "int". "[[I" and "[[Ljava.lang.String;" return false, so they are left to lazy
	 * loading like plain classes.
	 */
	private boolean checkArrayType( final DataType dt )
	{
		final String typeName = dt.getName();

		int len = typeName.length();
		if( (typeName.charAt( 0 ) != '[') )
		{
			return false;
		}

		String componentTypeName = null;
		if( typeName.charAt( len - 1 ) == ';' )
		{
			// The length check rejects "[L;", which has no component name.
			if( (len > 3) && (typeName.charAt( 1 ) == 'L') )
			{
				componentTypeName = typeName.substring( 2, len - 1 );
			}
		}
		else
		{

			if( len == 2 )
			{
				switch( typeName.charAt( 1 ) )
				{
					case 'B' :
					{
						componentTypeName = "byte"; //$NON-NLS-1$
						break;
					}
					case 'C' :
					{
						componentTypeName = "char"; //$NON-NLS-1$
						break;
					}
					case 'D' :
					{
						componentTypeName = "double"; //$NON-NLS-1$
						break;
					}
					case 'F' :
					{
						componentTypeName = "float"; //$NON-NLS-1$
						break;
					}
					case 'I' :
					{
						componentTypeName = "int"; //$NON-NLS-1$
						break;
					}
					case 'J' :
					{
						componentTypeName = "long"; //$NON-NLS-1$
						break;
					}
					case 'S' :
					{
						componentTypeName = "short"; //$NON-NLS-1$
						break;
					}
					case 'Z' :
					{
						componentTypeName = "boolean"; //$NON-NLS-1$
						break;
					}
				}
			}
		}
		if( componentTypeName == null )
		{
			return false;
		}

		dt.setArray( getDataType( componentTypeName ) );
		return true;
	}

	/**
	 * With propAccess, bean properties come from accessor methods. Without it, only this class's
	 * declared fields are used and inherit is ignored. Introspection failures yield an empty
	 * array, not an exception.
	 */
	private PropertyDescriptor[] getClassPropertyDescriptors( final Class typeClass, final boolean inherit,
			final boolean propAccess )
	{
		// The stop class and its ancestors are left out. Interfaces use null, which keeps
		// everything. No inherit uses the superclass, which keeps only this class's own
		// properties. Inherit uses Object, which drops getClass.
		final Class stopClass = this.getStopClass( typeClass, inherit );
		if( propAccess )
		{
			try
			{
				final BeanInfo beanInfo = Introspector.getBeanInfo( typeClass, stopClass );
				return beanInfo.getPropertyDescriptors();
			}
			catch( final IntrospectionException e )
			{
				// Do nothing
			}
			catch( final NoClassDefFoundError e )
			{
				// Do nothing
			}
			return new PropertyDescriptor[0];
		}
		return getClassFieldDescriptors( typeClass );
	}

	private PropertyDescriptor[] getInterfacePropertyDescriptors( final Class typeClass, final boolean inherit,
			final boolean propAccess )
	{
		final Class[] interfaces = typeClass.getInterfaces();
		if( (interfaces.length == 0) || !inherit )
		{
			return this.getClassPropertyDescriptors( typeClass, inherit, propAccess );
		}
		else
		{
			final List props = new ArrayList();
			final Set names = new HashSet();
			// The extra last pass (i == interfaces.length) handles the type itself. The first name
			// seen wins, so a property of a direct super-interface shadows one of the same name on
			// the type.
			for( int i = 0; i <= interfaces.length; i++ )
			{
				Class interfaze;
				if( i != interfaces.length )
				{
					interfaze = interfaces[i];
				}
				else
				{
					interfaze = typeClass;
				}
				final PropertyDescriptor[] propsa = this.getClassPropertyDescriptors( interfaze, inherit, propAccess );
				for( int j = 0; j < propsa.length; j++ )
				{
					final PropertyDescriptor pd = propsa[j];
					if( !names.contains( pd.getName() ) )
					{
						props.add( pd );
						names.add( pd.getName() );
					}
				}
			}
			return (PropertyDescriptor[]) props.toArray( new PropertyDescriptor[props.size()] );
		}
	}

	/**
	 * Return the FieldDescriptors for the declared fields of a given class.
	 * This method is called by getClassPropertyDescriptors().
	 * 
	 * @param typeClass
	 *            A <code>Class</code> for which defined fields is being
	 *            sought.
	 * @return A <code>PropertyDescriptor[]</code> containing the descriptors
	 *         for the filtered set of named fields of the given class.
	 */
	private PropertyDescriptor[] getClassFieldDescriptors( final Class typeClass )
	{
		// A single IntrospectionException discards every field collected so far. Fields are sorted
		// by name, ignoring case.
		final Field[] fields = typeClass.getDeclaredFields();
		final List pdl = new ArrayList( fields.length );
		for( int i = 0; i < fields.length; i++ )
		{
			final Field field = fields[i];
			try
			{
				// ignore static and transient fields
				if( (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 )
				{
					pdl.add( new FieldDescriptor( field ) );
				}
			}
			catch( final IntrospectionException e )
			{
				return new PropertyDescriptor[0];
			}
		}
		Collections.sort( pdl, new FieldDescriptorComparator() );
		return (PropertyDescriptor[]) pdl.toArray( new PropertyDescriptor[pdl.size()] );
	}

	/**
	 * This method walks through an arrays of PropertyDescriptor objects for a
	 * specified class and adds fields for the data type.
	 * 
	 * @param dt
	 *            DataType instance.
	 * @param properties
	 *            Array of properties descriptors for the class associated with
	 *            the DataType instance.
	 */
	private void addDataTypeFields( final DataType dt, final PropertyDescriptor[] properties, final boolean propAccess )
	{
		// Properties without a usable read method are skipped when propAccess is true, except
		// indexed properties that have an indexed getter. Those are typed as Object. When
		// propAccess is false, every field descriptor is kept.
		final int count = properties.length;
		PropertyDescriptor pd;
		Method readMethod;
		Class propClass;

		for( int i = 0; i < count; i++ )
		{
			propClass = null;
			pd = properties[i];

			// In case where property has both read and write methods, addField()
			// is called once for the read method (same as bean mode if we needed
			// write methods we would check for it below).
			//
			readMethod = pd.getReadMethod();

			// If there is no read method for this property, check for an
			//	indexed property.
			//
			if( (readMethod == null) && propAccess )
			{
				if( pd instanceof IndexedPropertyDescriptor )
				{
					final IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pd;

					readMethod = ipd.getIndexedReadMethod();

					if( readMethod != null )
					{
						propClass = Object.class;
					}
				}
			}
			else
			{
				propClass = pd.getPropertyType();
			}

			if( propClass != null )
			{
				// Get the generic type, if applicable
				DataType genericsComponentType = null;
				// A component type is only attempted for enumerable property classes, and only
				// when the generic-type accessor was found.
				if( ((mGenericReturnTypeMethod != null)) && JavaDataType.isEnumerableClass( propClass ) )
				{
					if( readMethod != null )
					{
						genericsComponentType = this.getGenericsComponentType( readMethod );
					}
					else if( pd instanceof FieldDescriptor )
					{
						genericsComponentType = this.getGenericsComponentType( ((FieldDescriptor) pd).getField() );
					}
				}

				final DataType fieldType = getDataType( propClass.getName() );
				fieldType.associateClass( propClass, genericsComponentType );

				final Method writeMethod = pd.getWriteMethod();

				// Construct the Java field.
				//
				final JavaDataType.JavaField field = new JavaDataType.JavaField( pd.getName(), fieldType,
						(readMethod == null ? null : readMethod.getName()),
						(writeMethod == null ? null : writeMethod.getName()) );

				if( readMethod != null )
				{
					// A field is inherited when the getter is declared in another class than the
					// one being loaded.
					field.setInherited( !readMethod.getDeclaringClass().getName().equals( dt.getName() ) );
				}
				else
				{
					// The cast holds because a missing read method only reaches here when
					// propAccess is false, which means field descriptors.
					field.setInherited( !((FieldDescriptor) pd).getField().getDeclaringClass().getName()
							.equals( dt.getName() ) );
				}

				dt.addField( field );
			}
		}
	}

	private DataType getGenericsComponentType( final Method readMethod )
	{
		try
		{
			Object t = mGenericReturnTypeMethod.invoke( readMethod, (Object[])null);
			if( t == null )
			{
				return null;
			}
			return this.getGenericsComponentType( t.toString() );
		}
		catch( final Exception ex )
		{
			ex.printStackTrace();
			return null;
		}
	}

	private DataType getGenericsComponentType( final Field field )
	{
		try
		{
			Object t = mGenericFieldTypeMethod.invoke( field, (Object[])null );
			if( t == null )
			{
				return null;
			}
			return this.getGenericsComponentType( t.toString() );
		}
		catch( final Exception e )
		{
			return null;
		}
	}

	/**
	 * For example "java.util.List<java.lang.String>" yields the type for "java.lang.String".
	 */
	private DataType getGenericsComponentType( final String s )
	{
		final String typeName = this.getGenericsComponentTypeName( s );
		return (typeName != null ? getDataType( typeName ) : null);
	}

	/**
	 * Return the single type argument found between the first '<' and the
	 * following '>' of a generic type string, or <code>null</code> if there
	 * is none or if there is more than one argument.
	 */
	private String getGenericsComponentTypeName( final String s )
	{
		// The search ends at the first '>', so nested arguments are cut there. "java.util.Map<K,
		// V>" returns null because of the comma.
		final int startIndex = s.indexOf( '<' );
		if( startIndex < 0 )
		{
			return null;
		}
		final int endIndex = s.indexOf( '>', startIndex );

		if( endIndex < 0 )
		{
			return null;
		}
		final String typeName = s.substring( startIndex + 1, endIndex );

		if( typeName.indexOf( ',' ) >= 0 )
		{
			return null;
		}
		return typeName;
	}

	/**
	 * Return the Class corresponding to the type name specified.
	 * 
	 * @param typeName
	 *            A <code>String</code> representing the type name for the
	 *            data type.
	 */
	private Class loadClass( final String typeName )
	{
		// The app loader is closed in finally whether loading succeeded or not.
		IAppClassLoaderProvider.IClassLoader appClassLoader = null;
		ClassLoader classLoader = null;

		IAppClassLoaderProvider ext = (IAppClassLoaderProvider) _project
				.getAppService( IAppClassLoaderProvider.class );
		if( ext != null )
		{
			appClassLoader = ext.getAppClassLoader();
			if( appClassLoader != null )
			{
				classLoader = appClassLoader.getClassLoader();
			}
		}
		else
		{

			final IJavaProject jp = JavaCore.create( _project.getEclipseProject() );
			if( jp != null )
			{
				classLoader = jp.getClass().getClassLoader(); //TODO use same as datamodel is using
			}
		}

		if( classLoader == null )
		{
			return null;
		}

		try
		{
			return classLoader.loadClass( typeName );
		}
		// If unable to find class, check to see if this might be an inner class
		catch( final ClassNotFoundException e )
		{
			// The retry turns only the last dot into '$', so "a.b.Outer.Inner" becomes
			// "a.b.Outer$Inner". The retried name contains '$', which ends the recursion after one
			// attempt.
			if( typeName.indexOf( '$' ) < 0 )
			{
				final int dotIndex = typeName.lastIndexOf( '.' );
				if( dotIndex > 0 )
				{
					return this.loadClass( new StringBuilder( typeName.substring( 0, dotIndex ) ).append( '$' )
							.append( typeName.substring( dotIndex + 1 ) ).toString() );
				}
			}
			return null;
		}
		catch( final Throwable ex )
		{
			LoggingService.logException( Activator.getDefault(), ex );
			return null;
		}
		finally
		{
			if( appClassLoader != null )
			{
				appClassLoader.close();
			}
		}
	}


	/** Lazy HashMap of cached types */
	private Map<String, DataType>	mCachedTypes;

	/**
	 * Get cached data type.
	 * 
	 * @param typeName
	 *            A <code>String</code> representing the name of a data type.
	 */
	private synchronized DataType getCachedType( final String typeName )
	{
		// The cache is seeded on first use under this lock, with primitives and common java.lang
		// types.
		if( mCachedTypes == null )
		{
			mCachedTypes = new HashMap<String, DataType>( 28 );

			String s;
			s = int.class.getName();
			mCachedTypes.put( s, new JavaDataType( s , _project) );
			s = boolean.class.getName();
			mCachedTypes.put( s, new JavaDataType( s , _project) );
			s = char.class.getName();
			mCachedTypes.put( s, new JavaDataType( s , _project) );
			s = float.class.getName();
			mCachedTypes.put( s, new JavaDataType( s, _project ) );
			s = double.class.getName();
			mCachedTypes.put( s, new JavaDataType( s, _project ) );
			s = byte.class.getName();
			mCachedTypes.put( s, new JavaDataType( s , _project) );
			s = short.class.getName();
			mCachedTypes.put( s, new JavaDataType( s, _project ) );
			s = long.class.getName();
			mCachedTypes.put( s, new JavaDataType( s, _project ) );

			cacheLangType( "Integer" ); //$NON-NLS-1$
			cacheLangType( "Boolean" ); //$NON-NLS-1$
			cacheLangType( "Character" ); //$NON-NLS-1$
			cacheLangType( "Float" ); //$NON-NLS-1$
			cacheLangType( "Double" ); //$NON-NLS-1$
			cacheLangType( "Byte" ); //$NON-NLS-1$
			cacheLangType( "Short"); //$NON-NLS-1$
			cacheLangType( "Long");  //$NON-NLS-1$

			cacheLangType( "Number"); //$NON-NLS-1$
			cacheLangType( "String"); //$NON-NLS-1$
			cacheLangType( "StringBuffer"); //$NON-NLS-1$
			cacheLangType( "Object"); //$NON-NLS-1$
		}
		return mCachedTypes.get( typeName );
	}

	/**
	 * Both the simple and the qualified name map to the same instance, so "Integer" and
	 * "java.lang.Integer" resolve alike.
	 */
	private DataType cacheLangType( final String typeName )
	{
		final String fullName = "java.lang." + typeName; // NOI18N
		JavaDataType dt = new JavaDataType( fullName, _project );
		mCachedTypes.put( fullName, dt );
		mCachedTypes.put( typeName, dt );
		return dt;
	}

	private Class getStopClass( final Class c, final boolean inherit )
	{
		if( c.isInterface() )
		{
			return null;
		}
		else if( !inherit )
		{
			return c.getSuperclass();
		}
		else
		{
			return Object.class;
		}
	}

	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector#introspect(java.lang.String, java.util.Set)
	 */
	public DataType introspect( final String typeName, Set<String> importedTypeNames )
	{
		if( typeName == null || typeName.length() == 0 )
		{
			return DataType.getUnspecifiedType();
		}
		
		// For "java.util.List<java.lang.String>", the raw type "java.util.List" is introspected.
		// If it is enumerable, its element type is linked as "java.lang.String".
		String gTypeName = getGenericsComponentTypeName(typeName);
		if (gTypeName != null) {
			// If it is Collection<FooBar<WebApp, StoryFile>>, we should find out Collection
			String realTypeName = typeName.substring(0, typeName.indexOf('<'));
			DataType realType = introspect(realTypeName, importedTypeNames);

			if (realType != null) {
				// It could be that we have typeName as ArrayList etc. which we already have in cache
				
				// Set up a linkage between the real generic type and its enumerable fields
				if (realType.isEnumerable()) {
					realType.setEnumerable(introspect(gTypeName, importedTypeNames));
				}
				
				return realType;
			}
		}
		DataType type = getDataType(typeName);
		
		if (importedTypeNames != null) {
			// Imports are only consulted for simple names still unknown. Wildcard imports are
			// tried in set order and the first known match is returned. If nothing matches, the
			// result is the last wildcard candidate tried, or the original type when none was
			// tried.
			if ((typeName.indexOf('.') < 0)  && type.isUnknown()) {
				// See if type is imported at top of file
				// Make sure to do this only for simple names

				String dotTypeName = "."+typeName; //$NON-NLS-1$
				for (String importedName : importedTypeNames) {
					if (importedName.endsWith(".*")) { //$NON-NLS-1$
						type = getDataType(ObjectUtil.getPackageName(importedName)+dotTypeName);
						if (!type.isUnknown()) {
							return type;
						}
					} else if (importedName.endsWith(dotTypeName)) {
						// import org.eclipse.jst.PropertyMap
						// type=PropertyMap
						// 
						// We got it!
						return getDataType(importedName);
					} // Otherwise, keep searching
				}
			}
		}
		
		return type;
	}
	
	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector#load(oracle.eclipse.tools.webtier.common.services.variables.DataType, boolean, boolean)
	 */
	public void load( final DataType dt, final boolean inherit, final boolean propAccess )
	{
		// A class that cannot be loaded marks the type unknown and adds no fields.
		Class typeClass = this.loadClass( dt.getName() );

		if( typeClass == null )
		{
			dt.setUnknown();
			return;
		}

		dt.associateClass( typeClass, null );

		if( !typeClass.isArray() )
		{
			PropertyDescriptor[] pds = (PropertyDescriptor[]) null;

			// Use either the fields or the propertyDescriptors to determine the fields 
			if( !typeClass.isInterface() || dt.getName().startsWith("java.") ) //$NON-NLS-1$
			{
				pds = this.getClassPropertyDescriptors( typeClass, inherit, propAccess );
			}
			else
			{
				pds = this.getInterfacePropertyDescriptors( typeClass, inherit, propAccess );
			}

			if( pds != null )
			{
				this.addDataTypeFields( dt, pds, propAccess );
			}
		}
	}

	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector#getPublicMethods(oracle.eclipse.tools.webtier.common.services.variables.DataType)
	 */
	public List<MethodInfo> getPublicMethods( final DataType dt )
	{
		final Class typeClass = this.loadClass( dt.getName() );
		if( typeClass != null )
		{
			final List<MethodInfo> publicMethods = new ArrayList<MethodInfo>();
			try
			{
				// If a class cannot be resolved while building the list, the methods collected
				// before the error are kept.
				final Method[] methods = typeClass.getMethods();
				for( final Method method : methods )
				{
					if( method.getModifiers() > 0 )
					{
						publicMethods.add( new MethodInfo( this, method ) );
					}
				}
			}
			catch( final NoClassDefFoundError e )
			{
				// Do nothing
			}
			return publicMethods;
		}
		return Collections.<MethodInfo> emptyList();
	}

	/**
	 * Extend <code>PropertyDescriptor</code> to represent a field.
	 */
	private static class FieldDescriptor extends PropertyDescriptor
	{
		private final Field	mField;

		/**
		 * Constructs a <code>FieldDescriptor</code> from a <code>Field</code>.
		 * 
		 * @param field
		 *            The <code>Field</code> instance.
		 */
		public FieldDescriptor( final Field field ) throws IntrospectionException
		{
			// The null accessors make this a field-only descriptor; the constructor rejects an
			// empty name.
			super( field.getName(), null, null );
			mField = field;
		}

		public Field getField()
		{
			return mField;
		}

		@Override
		public Class getPropertyType()
		{
			return mField.getType();
		}

		@Override
		public boolean equals( final Object other )
		{
			if( !(other instanceof FieldDescriptor) )
			{
				return false;
			}
			if( !super.equals( other ) )
			{
				return false;
			}
			final FieldDescriptor otherFieldDescriptor = (FieldDescriptor) other;

			final Field field = this.getField();
			final Field otherField = otherFieldDescriptor.getField();
			return field == null ? otherField == null : field.equals( otherField );
		}

		@Override
		public int hashCode()
		{
			int result = super.hashCode();
			final Field field = this.getField();
			// equals and hashCode also use the field, so descriptors with the same name from
			// different fields stay distinct.
			result = 37 * result + (field == null ? 0 : field.hashCode());
			return result;
		}
	}

	/**
	 * Compares two FieldDescriptor object alphabetically based on their field
	 * names. This comparator is used when sorting FieldDescriptors before
	 * adding them to a DataType object.
	 */
	private static class FieldDescriptorComparator implements Comparator
	{
		public int compare( final Object o1, final Object o2 )
		{
			return ((FieldDescriptor) o1).getName().compareToIgnoreCase( ((FieldDescriptor) o2).getName() );
		}
	}

	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector#dispose()
	 */
	public void dispose()
	{
		// The maps and list are cleared, not replaced, so the instance must not be used after
		// this.
		JavaCore.removeElementChangedListener( _javaTypeChangedListener );

		if( _changeListeners != null )
		{
			_changeListeners.clear();
		}

		if( mCachedTypes != null )
		{
			mCachedTypes.clear();
		}
	}

	/*
	 * Holds listeners which receive change events 
	 */
	private final CopyOnWriteArrayList<DataTypeListener>	_changeListeners	= new CopyOnWriteArrayList<DataTypeListener>();

	/*
	 * Add a data type change listener. 
	 * 
	 * @param listener
	 *            IDataTypeChangeListener to add
	 * @see removeChangeListener
	 * @see removeAllChangeListeners
	 */
	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector#addChangeListener(oracle.eclipse.tools.webtier.common.services.variables.IDataTypeChangeListener, java.lang.String)
	 */
	public void addChangeListener( final IDataTypeChangeListener listener, final String typeName )
	{
		// A listener is keyed together with its type name, so one listener may be registered for
		// several types. Both must be non-null, since equals and hashCode dereference them.
		_changeListeners.addIfAbsent( new DataTypeListener( listener, typeName ) );
	}

	/*
	 * Remove a data type change listener
	 * 
	 * @param listener
	 *            IDataTypeChangeListener to remove
	 * @param typeName
	 *            String representing the data type.
	 * @see addChangeListener
	 * @see removeAllChangeListeners
	 */
	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector#removeChangeListener(oracle.eclipse.tools.webtier.common.services.variables.IDataTypeChangeListener, java.lang.String)
	 */
	public void removeChangeListener( final IDataTypeChangeListener listener, final String typeName )
	{
		_changeListeners.remove( new DataTypeListener( listener, typeName ) );
	}

	/**
	 * Remove a data type change listener for any datatype
	 * 
	 * @param listener
	 *            IDataTypeChangeListener to remove
	 * @see addChangeListener
	 * @see removeChangeListener
	 */
	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webtier.common.services.techextservices.IDataTypeIntrospector#removeAllChangeListeners(oracle.eclipse.tools.webtier.common.services.variables.IDataTypeChangeListener)
	 */
	public void removeAllChangeListeners( final IDataTypeChangeListener listener )
	{
		final ArrayList<DataTypeListener> tempList = new ArrayList<DataTypeListener>();
		// The copy-on-write iterator is a snapshot and does not support removal, so matches are
		// gathered first.
		final Iterator<DataTypeListener> iter = _changeListeners.iterator();
		while( iter.hasNext() )
		{
			final DataTypeListener outerListener = iter.next();
			if( outerListener.getListener().equals( listener ) )
			{
				// can't remove element from list during iterator operation
				// below due to CME
				tempList.add( outerListener );
			}
		}
		if( tempList.size() == 1 )
		{
			_changeListeners.remove( tempList.get( 0 ) );
		}
		else if( tempList.size() > 1 )
		{
			_changeListeners.removeAll( tempList );
		}

	}

	/**
	 * Notifies all listeners registered for the changed type.
	 * 
	 * @param event
	 *            for which to update observers
	 */
	private void fireChange( final IDataTypeChangeListener.DataTypeChangeEvent event )
	{
		// Listeners run later on a job that holds the workspace root rule, not on the JDT
		// notification thread. They see the listener list as it was when the job ran.
		WorkspaceJob j = new WorkspaceJob( "" ) { //$NON-NLS-1$

			@Override
			public IStatus runInWorkspace( final IProgressMonitor monitor ) throws CoreException
			{
				final String className = event.getTypeName();
				for( final DataTypeListener listener : _changeListeners )
				{
					final String typeName = listener.getDataType();
					// Matching is by exact string. The event carries the fully qualified name, so
					// a listener registered under a simple name is never notified.
					if( className.equals( typeName ) )
					{
						listener.getListener().typeChanged( event );
					}
				}
				return Status.OK_STATUS;

			}
		};
		j.setRule( _project.getEclipseProject().getWorkspace().getRoot() );
		j.schedule();
	}

	private final class JavaTypeChangeListener implements IElementChangedListener
	{

		/*
		 * (non-Javadoc)
		 * @see
		 * org.eclipse.jdt.core.IElementChangedListener#elementChanged(org
		 * .eclipse.jdt.core.ElementChangedEvent)
		 */
		public void elementChanged( final ElementChangedEvent event )
		{
			final int type = event.getType();
			switch( type )
			{
				case ElementChangedEvent.POST_CHANGE :
				{
					IJavaElementDelta delta = event.getDelta();

					final FindDelta findDelta = new FindDelta()
					{

						@Override
						protected boolean matches( final IJavaElementDelta delta )
						{
							// Only changes to a compilation unit's underlying resource in this
							// introspector's project count. The projects are compared by identity.
							if( (delta.getKind() == IJavaElementDelta.CHANGED)
									&& ((delta.getFlags() & IJavaElementDelta.F_PRIMARY_RESOURCE) != 0) )
							{
								final ICompilationUnit compUnit = (ICompilationUnit) delta.getElement();
								if( compUnit.getJavaProject().getProject() == JavaTypeIntrospector.this._project
										.getEclipseProject() )
								{
									return true;
								}
							}
							return false;
						}

					};
					findDelta.accept( delta, JavaDeltaVisitor.VisitOrder.PREORDER );
					for( final IJavaElementDelta changeDelta : findDelta.getDeltas() )
					{
						final ICompilationUnit element = (ICompilationUnit) changeDelta.getElement();
						final IType findPrimaryType = element.findPrimaryType();
						// Units with no type matching the file name, so no primary type, are
						// skipped.
						if( findPrimaryType != null )
						{
							// we trap only non-null java types
							final String className = findPrimaryType.getFullyQualifiedName();
							fireChange( new IDataTypeChangeListener.DataTypeChangeEvent( className, this ) );
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Key for retaining data type and listener pairs in a cohesive object
	 */
	private static final class DataTypeListener
	{
		private final IDataTypeChangeListener	_listener;

		private final String				_typeName;

		public DataTypeListener( final IDataTypeChangeListener listener, final String typeName )
		{
			_listener = listener;
			_typeName = typeName;
		}

		public final IDataTypeChangeListener getListener()
		{
			return _listener;
		}

		public final String getDataType()
		{
			return _typeName;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals( final Object obj )
		{
			if( !(obj instanceof DataTypeListener) )
			{
				return false;
			}
			if( !((DataTypeListener) obj)._listener.equals( _listener )
					|| !((DataTypeListener) obj)._typeName.equals( _typeName ) )
			{
				return false;
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			// Equal pairs must hash alike for addIfAbsent and remove to find them.
			return _listener.hashCode() ^ _typeName.hashCode();
		}

	}

}
