/*
 * Records a change to a single bean property so it can be undone and redone through the property's
 * setter. The constructor finds the named property with Introspector, keeps its write method, and
 * reads its current value through the read method as oldValue. undo writes oldValue back, while
 * redo and performEdit write newValue. Each write goes through setValue to the object returned by
 * getDestination, which subclasses may override. performEdit skips the AbstractUndoableEdit state
 * check, so it can come directly before undo.
 */
package edu.lorvero.sss.undo;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basis for UndoableEdit which reflects property change created via bean-style set method.
 *
 */
public class UndoBeanPropertyChange extends AbstractUndoableEdit
    implements PerformableEdit
{
    private static final Logger log = LoggerFactory.getLogger(UndoBeanPropertyChange.class);
    private static final long serialVersionUID = 1L;

    private Object dest;

    private Method setMethod;

    protected Object oldValue = null;
    protected Object newValue;

    private String presentationName;

    public UndoBeanPropertyChange(Object dest, String propertyName, Object newValue)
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
                    setMethod = d.getWriteMethod();
                    oldValue = d.getReadMethod().invoke(dest);
                    // Stops at the first descriptor whose name matches, so the getter is invoked
                    // only once.
                    break;
                }
            }
        } catch (Exception ex)
        {
            log.error("Error calling get/set method for bean property " + propertyName + " on " + dest, ex);
            // Any failure during introspection or the getter call, including a property that has
            // no read method, aborts construction wrapped in a RuntimeException.
            throw new RuntimeException(ex);
        }

        if (setMethod == null)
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
    public UndoBeanPropertyChange(String presentationName, Object dest, String propertyName, Object newValue)
    {
        this(dest, propertyName, newValue);
        setPresentationName(presentationName);
    }

    @Override
    public String getPresentationName()
    {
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

    public void setOldValue(Object value)
    {
        // Overrides the value captured by the constructor, so the next undo writes this value
        // instead.
        oldValue = value;
    }

    protected void setValue(Object value)
    {
        try
        {
            setMethod.invoke(getDestination(), value);
        }
        catch (Exception ex)
        {
            log.error("Unable to invoke set method on " + getDestination() + " with parameter: " + value, ex);

            // Rethrown so that a failed undo, redo or performEdit reaches the caller rather than
            // leaving the bean unchanged without notice.
            throw new RuntimeException(ex);
        }
    }

    protected Object getDestination()
    {
        return this.dest;
    }
}
