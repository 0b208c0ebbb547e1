package edu.lorvero.sss.model.resource.vla;

import java.util.ArrayList;
import java.util.List;

/**
 * Each pair groups two IF codes; CorrelatorMode records which pairs a mode uses.
 */
public enum IFPair {
    AC {
        /** Produce the pair of IFCodes associated with this IFPair. */
        List<IFCode> getIfCodes() {
            // A new list is built on every call, so callers may modify it.
            List<IFCode> codes = new ArrayList<IFCode>();
            codes.add(IFCode.A);
            codes.add(IFCode.C);
            return codes;
        }
    }
    ,BD {
        /** Produce the pair of IFCodes associated with this IFPair. */
        List<IFCode> getIfCodes() {
            List<IFCode> codes = new ArrayList<IFCode>();
            codes.add(IFCode.B);
            codes.add(IFCode.D);
            return codes;
        }
    }
    ;
    abstract List<IFCode> getIfCodes();
}
