/*
 * Gives why validation runs; checks pick their severity and messages by purpose.
 */
package edu.lorvero.sss.validation;

public enum ValidationPurpose
{

    CERTIFY_READY_TO_USE, SAVE_IN_REPOSITORY;
}
