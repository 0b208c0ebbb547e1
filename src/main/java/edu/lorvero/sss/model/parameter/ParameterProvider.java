/*
 * Declares the repository operations for Parameter records: lookup by key, by name, or by entity,
 * name and modifier, full or ParameterFilter-filtered listings, a ping check, and commit, rollback
 * and close for the current session. Every operation except ping can throw RepositoryException.
 */
package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.model.RepositoryException;

import java.util.List;

public interface ParameterProvider
{
  public Parameter findParameterById (long key)
    throws RepositoryException;
  
  public List<Parameter> findParameterByName (String name)
    throws RepositoryException;

  public List<Parameter> findParameters (
    String entity,
    String parameterName,
    String modifiedBy)
      throws RepositoryException;
  
  public List<Parameter> getParameters ()
    throws RepositoryException;
  
  /**
   * The meaning of clearFlag is left to implementations; the filtered overloads repeat this pair
   * with a filter added.
   */
  public List<Parameter> getParameters (boolean clearFlag)
    throws RepositoryException;
  
  public List<Parameter> getParameters (final ParameterFilter filter)
    throws RepositoryException;
  
  public List<Parameter> getParameters (
    final ParameterFilter filter, 
    final boolean clearFlag)
      throws RepositoryException;

  /**
   * Takes a retry count, returns a boolean and, unlike the other methods, declares no
   * RepositoryException.
   */
  public boolean ping (final int retries);

  /**
   * Commit changes to the current session's parameter data.
   */
  public void commitTransaction ()
    throws RepositoryException;

  /**
   * Cause the current session to be closed.
   */
  public void closeSession ()
    throws RepositoryException;

  /**
   * Rollback changes to the current session's parameter data.
   */
  public void rollbackTransaction ()
    throws RepositoryException;
}
