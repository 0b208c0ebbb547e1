/*
 * Orders resources by the string form of their telescope, comparing the two toString results with
 * the inherited string comparison.
 */
package edu.lorvero.sss.model.resource.sort;

import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.sort.StringSortKey;

import java.io.Serializable;

public class TelescopeSortKey extends StringSortKey<Resource> implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Resource a, Resource b) {
        return compareObjects(a.getTelescope().toString(), b.getTelescope().toString());
    }

}
