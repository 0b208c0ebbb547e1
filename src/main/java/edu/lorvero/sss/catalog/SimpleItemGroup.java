package edu.lorvero.sss.catalog;

import edu.lorvero.sss.util.JaxbUtility;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Writer;

import javax.xml.bind.JAXBException;

/**
 * An extremely simple CatalogItemGroup passthrough,
 * holding items of the caller's chosen type.
 *
 */
public class SimpleItemGroup<I extends CatalogItem<I>> extends CatalogItemGroup<I, SimpleItemGroup<I>, SimpleCatalog<I>> {
    /**
     * Builds a group named "[New Group]" that belongs to no catalog.
     */
    public SimpleItemGroup() {
        super();
    }

    /**
     * Along with setting up default values, this constructor provides
     * an opportunity to set the owning catalog.
     *
     * @param container   the Catalog into which I am to be added; may be null
     * @param nameOfGroup the name for me; if null, then I will be named by INIT_NAME
     */
    public SimpleItemGroup(SimpleCatalog<I> container, String nameOfGroup) {
        super(container, nameOfGroup);
    }

    /**
     * This form of the constructor is meant for the owner catalog when creating its main group.
     *
     * {@link CatalogItemGroup#CatalogItemGroup(Catalog)}
     *
     * @param container the owning catalog
     * @throws NullPointerException if container is null
     */
    SimpleItemGroup(SimpleCatalog<I> container) {
        super(container);
    }

    @Override
    public String toXml() throws XmlSerializationException {
        JaxbUtility jaxb = JaxbUtility.getSharedInstance();
        // Schema lookup is switched off on the shared instance for this call and left off if
        // marshalling fails.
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
        // The flag is restored only when the write finishes normally.
        jaxb.setLookForDefaultSchema(false);
        jaxb.writeObjectAsXmlTo(writer, this, null);
        jaxb.setLookForDefaultSchema(true);
    }
}
