/*
 * Orders resources by the name of their first telescope backend and puts resources without
 * backends first. When two backend names are equal, it breaks the tie with each resource's "UI"
 * user-defined value, after translating two OSRO spellings into sortable labels.
 */
package edu.lorvero.sss.model.resource.sort;

import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeBackend;
import edu.lorvero.sss.sort.StringSortKey;

import java.io.Serializable;
import java.util.List;

public class TelescopeBackendSortKey extends StringSortKey<Resource> implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Resource a, Resource b) {
        List<TelescopeBackend> aBackendList = a.getBackends();
        List<TelescopeBackend> bBackendList = b.getBackends();

        // A resource with no backends, whether the list is null or empty, sorts before one with
        // backends. Two such resources are equal, so the UI tie-break is never reached for them.
        if (aBackendList == null || aBackendList.isEmpty()) {
            return (bBackendList == null || bBackendList.isEmpty()) ? 0 : -1;
        } else {
            if (bBackendList == null || bBackendList.isEmpty()) {
                return 1;
            } else {
                
                // Only the first backend of each list takes part, so later backends never change
                // the order.
                String aBackend = aBackendList.get(0).getName().toString();
                String bBackend = bBackendList.get(0).getName().toString();
                int cmp = compareObjects(aBackend.toString(), bBackend.toString());
                // special case for sorting OSRO correctly
                if (cmp == 0) {
                    // The UI value is read as a String, so a non-string value there throws
                    // ClassCastException.
                    String aui = translate(a.getUserDefinedValues().get("UI"));
                    String bui = translate(b.getUserDefinedValues().get("UI"));
                    return compareObjects(aui, bui);
                }
                return cmp;
            }
        }
    }

    // special case for sorting OSRO correctly
    private String translate(String ui) {
        // Matching ignores case, so "OSRO" and "osro" both become "OSRO-2". A tie between plain
        // and expanded OSRO is then settled by comparing "OSRO-2" with "OSRO".
        if ("osro".equalsIgnoreCase(ui)) {
            return "OSRO-2";
        }
        if ("osro_expanded".equalsIgnoreCase(ui)) {
            return "OSRO";
        }
        // Any other value, including null, is returned unchanged.
        return ui;
    }
}
