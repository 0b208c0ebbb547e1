/*
 * Holds resources as a catalog item group and offers lookups that scan the members in order: all
 * of them, those a filter allows, the first with a given id, or all whose name matches ignoring
 * case. It reads and writes XML through the shared JAXB utility. Members are written as ID
 * references through the private getMember and setMember accessors. Both fromXml methods run
 * initAfterMadeFromXml on every member before returning the group.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.catalog.CatalogItemGroup;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.util.Filter;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class ResourceGroup
extends CatalogItemGroup<Resource,ResourceGroup,ResourceCatalog>
implements Identifiable, Validatable, ResourceProvider, XmlSerializable {

    public ResourceGroup() { }

    public ResourceGroup(ResourceCatalog container, String nameOfGroup) {
        super(container, nameOfGroup);
    }

    ResourceGroup(ResourceCatalog container) {
        super(container);
    }

    /**
     * Per-instance row version, starting as null.
     */
    private Long rowVersion = null;

    /**
     * Returns the id used for a group that has not been identified.
     */
    protected long getIdOfUnidentified() {
        return Identifiable.UNIDENTIFIED;
    }

    @Override
    public ResourceGroup clone() {
        ResourceGroup result = super.clone();
        // The copy's row version is reset to null rather than carried over from the source.
        result.rowVersion = null;
        return result;        
    }

    @Override
    public Validator getValidator() {
        return new ResourceGroupValidator();
    }

    public List<Resource> getAllResources() throws RepositoryException {
        return getAll();
    }

    public List<Resource> getResources() throws RepositoryException {
        return getAll();
    }

    public List<Resource> getResources(Filter<Resource> filter)
    throws RepositoryException {
        // A null filter means no filtering, so every member is returned.
        if (filter == null) {
            return getAll();
        }
        List<Resource> results = new ArrayList<Resource>();
        for (Resource member : getAll()) {
            if (filter.allows(member)) {
                results.add(member);
            }
        }
        return results;
    }

    public Resource findResourceById(long id)
    throws RepositoryException {
        Resource result = null;
        // Linear scan that returns the first member whose id equals id, or null when none does.
        for (Resource member : getAll()) {
            if (member.getId().longValue() == id) {
                result = member;
                break;
            }
        }
        return result;
    }

    public List<Resource> findResourceByName(String name)
    throws RepositoryException {
        List<Resource> results = new ArrayList<Resource>();
        for (Resource member : getAll()) {
            // The search name is the receiver, so name must not be null. Members whose name is
            // null simply don't match.
            if (name.equalsIgnoreCase(member.getName())) {
                results.add(member);
            }
        }
        return results;
    }

    public static ResourceGroup fromXml(String xmlFile)
      throws JAXBException, XMLStreamException, FileNotFoundException {
        ResourceGroup rg =
                ModelUtility.getSharedInstance().getJaxbUtility().
                    xmlFileToObject(xmlFile, ResourceGroup.class);
        return rg.initAfterMadeFromXml();
    }

    public static ResourceGroup fromXml(Reader reader)
      throws JAXBException, XMLStreamException {
        ResourceGroup rg =
                ModelUtility.getSharedInstance().getJaxbUtility().
                    readObjectAsXmlFrom(reader, ResourceGroup.class, null);
        return rg.initAfterMadeFromXml();
    }

    /**
     * Lets each member finish its own setup after unmarshalling. Returns this so fromXml can hand
     * the group straight back.
     */
    ResourceGroup initAfterMadeFromXml() {
        for (Resource r : getInternalMemberList()) {
            r.initAfterMadeFromXml();
        }
        return this;
    }

    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }

    // We need these methods to facilitate creation from XML elements.
    @XmlIDREF
    private Resource[] getMember() {
        // JAXB reads the members through this accessor. With @XmlIDREF each element is written as
        // a reference to a resource's ID, not as a full resource.
        return getInternalMemberList().toArray(new Resource[this.size()]);
    }

    private void setMember(Resource[] replacementList) {
        // Refills the existing member list in place instead of assigning a new one, so the
        // inherited list object stays the same.
        List<Resource> internalList = getInternalMemberList();
        internalList.clear();
        internalList.addAll(Arrays.asList(replacementList));
    }

}
