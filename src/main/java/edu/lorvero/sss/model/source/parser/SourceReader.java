package edu.lorvero.sss.model.source.parser;

/**
 * The source reader is a basic interface for types that bring source
 * data in from a file or database.
 */
public interface SourceReader {
}
