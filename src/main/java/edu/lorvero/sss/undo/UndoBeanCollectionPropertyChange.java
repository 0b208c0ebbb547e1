/*
 * Records a replacement of a bean's collection-valued property by refilling the collection object
 * the bean's getter returns, rather than calling a setter. The constructor finds the property's
 * read method through Introspector and copies its current elements into a new ArrayList as the old
 * value. performEdit and redo refill the live collection with newValue, and undo refills it with
 * that copy. performEdit skips the AbstractUndoableEdit state check, and that state starts out as
 * done, so undo can follow performEdit directly.
 */
package edu.lorvero.sss.undo;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basis for UndoableEdit which reflects a change of a collection-valued bean property.
 * The collection returned by the bean's get method is cleared and refilled.
 *
 */
public class UndoBeanCollectionPropertyChange<T> extends AbstractUndoableEdit
    implements PerformableEdit
{
    private static final Logger log = LoggerFactory.getLogger(UndoBeanPropertyChange.class);
    private static final long serialVersionUID = 1L;

    private Object dest;

    private Method getMethod;

    /**
     * Copied at construction, so later refills of the live collection do not change what undo
     * restores.
     */
    private Collection<T> oldValue = null;
    private Collection<T> newValue;

    private String presentationName;

    public UndoBeanCollectionPropertyChange(Object dest, String propertyName, Collection<T> newValue)
    {
        this.dest = dest;
        this.newValue = newValue;

        try
        {
            BeanInfo beanInfo = Introspector.getBeanInfo(dest.getClass());
            for (PropertyDescriptor d : beanInfo.getPropertyDescriptors())
            {
                if (d.getName().equals(propertyName))
                {
                	getMethod = d.getReadMethod();                    
                    oldValue = new ArrayList<T>();
                    oldValue.addAll((Collection<T>)getMethod.invoke(dest));
                }
            }
        } catch (Exception ex)
        {
            log.error("Error calling get/set method for bean property " + propertyName + " on " + dest, ex);
            throw new RuntimeException(ex);
        }

        // Reached when no descriptor name equals propertyName, for example a misspelled property,
        // so construction fails instead of producing an edit with no getter.
        if (getMethod == null)
        {
            throw new RuntimeException("Unable to locate get/set method for bean property " + propertyName + " on " + dest);
        }
    }

    /**
     * Constructor allowing setting the edit's "Presentation Name", e.g. "Constraint B".
     *
     * @param presentationName
     * @param dest
     * @param propertyName
     * @param newValue
     */
    public UndoBeanCollectionPropertyChange(String presentationName, Object dest, String propertyName, Collection<T> newValue)
    {
        this(dest, propertyName, newValue);
        setPresentationName(presentationName);
    }

    @Override
    public String getPresentationName()
    {
        // Null unless a presentation name was given to the four-argument constructor or to
        // setPresentationName.
        return this.presentationName;
    }

    public void setPresentationName(String name)
    {
    	this.presentationName = name;
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();

        setValue(oldValue);
    }

    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();

        setValue(newValue);
    }

    @Override
    public void performEdit()
    {
        setValue(newValue);
    }

    private void setValue(Collection<T> value)
    {
        try
        {
        	Collection<T> coll = (Collection<T>)getMethod.invoke(dest);
        	// Clearing before addAll makes the collection hold exactly the given elements, in the
        	// given collection's iteration order, whatever it held before.
        	coll.clear();
        	coll.addAll(value);
        } catch (Exception ex)
        {
            log.error("Unable to invoke set method on " + dest + " with parameter: " + value);
        }
    }
}
