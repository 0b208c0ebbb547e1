package edu.lorvero.sss.model.resource.vla;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.resource.CorrelationProductGroupAbs;

// this is just enough of an implementation of VLA stuff just to fill in an abstract class.
class VlaCorrProdGrp extends CorrelationProductGroupAbs {

    @Override
    protected void recalculateChannels() {
        needToRecalcChannels = false;
    }

    @Override
    public TimeDuration getMinimumTotalIntegrationTime() {
        return null;
    }

    @Override
    public TimeDuration getTotalIntegrationTime() {
        return null;
    }

    @Override
    public void setTotalIntegrationTime(TimeDuration td) {
    }
}
