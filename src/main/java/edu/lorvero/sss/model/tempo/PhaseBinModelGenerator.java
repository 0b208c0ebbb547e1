package edu.lorvero.sss.model.tempo;

import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.resource.evla.WidarBasebandPhaseBinModel;
import edu.lorvero.sss.model.script.TempoInterface;
import edu.lorvero.sss.model.script.TempoShellImpl;
import edu.lorvero.sss.model.source.Source;

import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhaseBinModelGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(PhaseBinModelGenerator.class);

    private PhaseBinModelGenerator() {

    }

    // Provide a polyCo string from tempo for the parfile of the scan's source at the given time.
    // Return Optional.empty() if the scan has no source or the source has no parfile.
    private static Optional<String> generatePhaseModel(final Scan pulseScan, final Date scanStart) {
        // Stays empty when the source has no parfile; only a missing source is logged, so an
        // absent parfile returns empty silently.
        Optional<String> polyCo = Optional.empty();
        final Source source = pulseScan.getSource();
        if (source != null) {
            final String tempoPar = source.getParFileContents();
            if (tempoPar != null) {
                final TempoShellImpl tempoImpl = new TempoShellImpl();
                // Tempo takes the time as an MJD string, so the Date is converted before the
                // polyco request.
                final String mjdStr = TempoInterface.getMJDDate(scanStart);
                polyCo = tempoImpl.getPolyCo(tempoPar, mjdStr);
            }
        } else {
            LOG.warn("Missing source for scan: " + pulseScan);
        }
        return polyCo;
    }

    // The model start is set 10 minutes before the scan start, and the model end
    // 1 hour after the model start.
    static public WidarBasebandPhaseBinModel genPhaseBinModel(final Scan scan, final Date startDate) {
        // Stays null when tempo gives no polyco, when the XML yields no model, or when parsing
        // throws; callers must handle null.
        WidarBasebandPhaseBinModel phaseBinModel = null;
        // Create new model start and end date.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Example: a scan starting at 12:00 gets a model start of 11:50, and the model end is
        // 12:50.
        cal.add(Calendar.MINUTE, -10); // 10 minutes before scan.
        final Date modelStart = cal.getTime();
        LOG.info("startDate=" + startDate + " modelStart=" + modelStart);

        // The polyco is requested for the model start, not the scan start, so the model already
        // covers the 10 minutes before the scan.
        final Optional<String> polyCo = generatePhaseModel(scan, modelStart);
        if (polyCo.isPresent()) {
            try {
                phaseBinModel = WidarBasebandPhaseBinModel.fromTempoXml(polyCo.get());
                if (phaseBinModel != null) {
                    // only update TStart and TEnd and leave other values alone.
                    cal.setTime(modelStart); // reset cal time to modelStart.
                    cal.add(Calendar.HOUR_OF_DAY, 1); // 1 hour after model start.
                    final Date endDate = cal.getTime();

                    final String mjdStartStr = TempoInterface.getMJDDate(modelStart);
                    final String mjdEndStr = TempoInterface.getMJDDate(endDate);

                    // The MJD strings are parsed back to doubles because the model stores TStart
                    // and TEnd as numbers.
                    final double mjdStart = Double.parseDouble(mjdStartStr);
                    final double mjdEnd = Double.parseDouble(mjdEndStr);

                    phaseBinModel.setTStart(mjdStart);
                    phaseBinModel.setTEnd(mjdEnd);
                } else {
                    LOG.warn("No phase bin model for " + polyCo.get());
                }
            } catch (JAXBException | XMLStreamException je) {
                // Parse failures are logged and swallowed, so the method returns null instead of
                // throwing.
                LOG.warn("Exception inserting phase bin model:" + je.getMessage());
            }
        }
        return phaseBinModel;
    }
}
