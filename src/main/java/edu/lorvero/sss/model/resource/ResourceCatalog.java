package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.catalog.Catalog;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A catalog of resources, arranged in ResourceGroups. Every resource lives in the catalog's main
 * group; the other groups hold subsets of those same instances.
 * <p>
 * In XML the catalog holds its resources in full, followed by its groups, which refer to their
 * members by XML ID.
 * </p>
 */
@XmlRootElement
@XmlType(propOrder = { "resource", "resourceGroup" })
public class ResourceCatalog extends Catalog<Resource, ResourceGroup, ResourceCatalog> {

    // Set by createMainGroup, which the Catalog constructor calls. The field has no initializer,
    // so the value set during that call is kept.
    private ResourceGroup mainGroup;

    public ResourceCatalog() {
        super();
    }

    public ResourceCatalog(String nameOfCatalog) {
        super(nameOfCatalog);
    }

    @Override
    protected ResourceGroup createMainGroup() {
        // The package-private constructor binds the group to this catalog and locks its name.
        mainGroup = new ResourceGroup(this);
        return mainGroup;
    }

    @Override
    public ResourceGroup createGroup() {
        // New groups start with no catalog; the caller attaches them.
        return new ResourceGroup();
    }

    /**
     * Gets the resources of this catalog. They are held in memory, so no RepositoryException is
     * thrown here; the clause is kept for providers that fetch their resources.
     *
     * @return a new list of the resources, in catalog order
     */
    public List<Resource> getAllResources() throws RepositoryException {
        return mainGroup.getAllResources();
    }

    /**
     * Finds the resources of this catalog with the given name, ignoring case.
     *
     * @param name the name to find; may not be null
     * @return a new list of the matching resources; empty if there are none
     */
    public List<Resource> findResourceByName(String name) throws RepositoryException {
        return mainGroup.findResourceByName(name);
    }

    @Override
    public String toXml() throws XmlSerializationException {
        try {
            // JAXB failures are wrapped, so callers of toXml see only XmlSerializationException.
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    @Override
    public void writeAsXmlTo(Writer writer) throws JAXBException {
        // Unlike toXml, this lets JAXBException through unwrapped.
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }

    // JAXB reads and writes the resources through these. The setter appends straight to the main
    // group's list, skipping add, so no listener events are sent while a catalog is read.
    @XmlElement(name = "resource")
    private Resource[] getResource() {
        // A snapshot array, so changes to it do not reach the catalog.
        List<Resource> resources = getInternalItemList();
        return resources.toArray(new Resource[resources.size()]);
    }

    private void setResource(Resource[] resources) {
        // Appends rather than replaces. Reading into a catalog that already holds resources keeps
        // them and adds the read ones after them.
        getInternalItemList().addAll(Arrays.asList(resources));
    }

    @XmlElement(name = "resourceGroup")
    private ResourceGroup[] getResourceGroup() {
        // A snapshot array, as for the resources.
        List<ResourceGroup> groups = getInternalGroupList();
        return groups.toArray(new ResourceGroup[groups.size()]);
    }

    private void setResourceGroup(ResourceGroup[] groups) {
        // Replaces the group list outright. Arrays.asList is fixed-size, so it is wrapped in an
        // ArrayList so that groups can still be added later.
        setInternalGroupList(new ArrayList<ResourceGroup>(Arrays.asList(groups)));
    }
}
