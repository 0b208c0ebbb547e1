/*
 * Fixes Catalog's group and catalog types to SimpleItemGroup and SimpleCatalog, leaving only the
 * item type to the caller; it builds the main group and new groups and writes itself as XML via
 * the shared JaxbUtility.
 */
package edu.lorvero.sss.catalog;

import edu.lorvero.sss.util.JaxbUtility;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Writer;

import javax.xml.bind.JAXBException;

/**
 * An extremely simple Catalog passthrough,
 * holding items of the caller's chosen type.
 *
 */
public class SimpleCatalog<I extends CatalogItem<I>> extends Catalog<I, SimpleItemGroup<I>, SimpleCatalog<I>> {
    public SimpleCatalog() {
        super();
    }

    public SimpleCatalog(String nameOfCatalog) {
        super(nameOfCatalog);
    }

    @Override
    protected SimpleItemGroup<I> createMainGroup() {
        // The main group takes this catalog's reserved group name, belongs to this catalog, and
        // cannot be renamed.
        return new SimpleItemGroup<I>(this);
    }

    @Override
    public SimpleItemGroup<I> createGroup() {
        // Named [New Group] and without a catalog; it is not added here.
        return new SimpleItemGroup<I>();
    }

    @Override
    public String toXml() throws XmlSerializationException {
        JaxbUtility jaxb = JaxbUtility.getSharedInstance();
        // Schema lookup on the shared instance is off during this serialization and switched back
        // on after.
        jaxb.setLookForDefaultSchema(false);
        String xml;
        try {
            xml = jaxb.objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
        jaxb.setLookForDefaultSchema(true);
        return xml;
    }

    @Override
    public void writeAsXmlTo(Writer writer) throws JAXBException {
        JaxbUtility jaxb = JaxbUtility.getSharedInstance();
        jaxb.setLookForDefaultSchema(false);
        jaxb.writeObjectAsXmlTo(writer, this, null);
        jaxb.setLookForDefaultSchema(true);
    }
}
