package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;

import java.io.IOException;
import java.io.Reader;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

public class XmlSourceCatalogReader extends AbstractSourceCatalogReader
{
    @Override
    public boolean read(Reader in, SourceCatalog destination) {
        errors.clear();
        try {
            catalog = SourceCatalog.fromXml(in);
             // The origin is stamped on the freshly parsed catalog before any merge, so sources
             // already in destination keep their own origin.
             if (sourceInfoOrigin != null) {
                setOriginOfInfo(catalog);
            }
            catalog.clearId();

            if (destination != null) {
                destination.setName(catalog.getName());
                destination.addItems(catalog.getItems());
                destination.addGroups(catalog.getGroups());
                
                // After a merge, the catalog field refers to destination rather than the parsed
                // copy.
                catalog = destination;
            }

            in.close();

            readWasSuccessful = true;
        }
        catch (JAXBException ex) {
            // The linked cause's message is reported when present, otherwise the JAXBException's
            // own.
            Throwable e = ex.getLinkedException();
            if (e != null)
                putError(0, e.getMessage());
            else
                putError(0, ex.getMessage());

            catalog = null;
            readWasSuccessful = false;
        }
        catch (XMLStreamException xe) {
            Throwable e = xe.getNestedException();
            if (e != null)
                putError(0, e.getMessage());
            else
                putError(0, xe.getMessage());

            catalog = null;
            readWasSuccessful = false;
        }
        catch (IOException ioe) {
            putError(0, ioe.getMessage());
            catalog = null;
            readWasSuccessful = false;
        }

        return readWasSuccessful;
    }

    private void setOriginOfInfo(SourceCatalog catalog) {
        try {
            for (Source source : catalog.getSources()) {
                source.setOriginOfInformation(sourceInfoOrigin);
            }
        }
        catch (RepositoryException ex) {
            // Wraps the checked exception so this helper need not declare it.
            throw new RuntimeException("SourceCatalog.getSources claimed to never throw this exception.", ex);
        }
    }
}
