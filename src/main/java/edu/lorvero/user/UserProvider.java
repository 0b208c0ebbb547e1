/*
 * Declares the operations a user source provides: single-user lookups by numeric id, global id or
 * account name, a listing by group name, and free-form or parameterised queries that return
 * QueryResult. Parallel methods take the same keys but return String instead of objects. Every
 * method declares both UserProviderException and LoginException.
 */
package edu.lorvero.user;

import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * This is the core interface that any provider of users must implement.
 */
public interface UserProvider {
    /**
     * Ids are long here, while User exposes them as String, so callers convert between the two.
     */
    User getUserById(long id) 
        throws UserProviderException, LoginException;

    User getUserByGlobalId(long globalId) 
        throws UserProviderException, LoginException;

    User getUserByAccountName(String username)
        throws UserProviderException, LoginException;

    User getUserByAccountName(String username, String groupName)
        throws UserProviderException, LoginException;

    List<User> getUsersByGroupName(String groupName)
        throws UserProviderException, LoginException;

    /**
     * Takes the query as three separate strings, whereas the one-argument overload below takes a
     * single query string.
     */
    QueryResult getQueryResult(String username, String queryLevel,
        String queryType) throws UserProviderException, LoginException;

    QueryResult getQueryResult(String query)
        throws UserProviderException, LoginException;

    String getUserXMLById(long id) 
        throws UserProviderException, LoginException;

    String getUserXMLByGlobalId(long globalId) 
        throws UserProviderException, LoginException;
    
    String getUserXMLByAccountName(String username)
        throws UserProviderException, LoginException;

    String getQueryResultXML(String username, String queryLevel,
        String queryType) throws UserProviderException, LoginException;

    String getQueryResultXML(String query)
        throws UserProviderException, LoginException;
}
