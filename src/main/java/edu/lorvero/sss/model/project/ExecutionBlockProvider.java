/*
 * Declares what a source of ExecutionBlock records must offer: fetch one block by id, list ids or
 * iterate blocks, either all of them or limited by a TimeInterval or by two execution dates, and
 * bulk delete by status, with every call able to throw RepositoryException.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.model.RepositoryException;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Interface used for ExecutionBlock data providers.
 */
public interface ExecutionBlockProvider
{
    public Iterator<ExecutionBlock> iterate()
        throws RepositoryException;
    
    public ExecutionBlock findById(long id)
        throws RepositoryException;

    public int deleteAllNotScheduledBlocks()
        throws RepositoryException;
    
    /**
     * The interface itself sets no rule for null dates or for a start that falls after the end.
     */
    public List<Long> findIds(TimeInterval interval)
        throws RepositoryException;

    public List<Long> findIds(Date firstExecuted, Date lastExecuted)
        throws RepositoryException;

    public Iterator<ExecutionBlock> iterate(TimeInterval interval)
        throws RepositoryException;
    
    public Iterator<ExecutionBlock> iterate(Date firstExecuted, Date lastExecuted)
        throws RepositoryException;
}
