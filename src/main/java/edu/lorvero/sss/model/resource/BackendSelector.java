/*
 * Declares an empty class with no fields or methods.
 */
package edu.lorvero.sss.model.resource;

public class BackendSelector {
}
