/*
 * Exercises the schedule iteration and checking of scheduling blocks. Blocks are read from scan
 * text with the reader from ScanTextReaderTest and attached to a ProgramBlock. An
 * ObservationIterator then walks each block, with a SchedulingBlockScheduleChecker as its
 * listener. The checker collects validation failures and forwards each scan to its own listeners,
 * and the shared ObservationIteratorState ends up holding the block's duration.
 * SchedulingBlockValidator is checked apart from iteration, on a block built in code, for two
 * validation purposes.
 */
package edu.lorvero.sss.model.schedblock;

import static org.junit.Assert.*;

import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.ProgramBlock;
import edu.lorvero.sss.model.project.SchedulingType;
import edu.lorvero.sss.model.project.scan.ScanTextReader;
import edu.lorvero.sss.model.project.scan.ScanTextReaderTest;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ScheduleTest
{
    /** A dynamic block in a program block: a standard scan, then a loop of a tipping and a stationary scan. */
    private static NormalSchedBlock readBlock(String applyLastPhase) throws Exception {
        // The argument fills the apply-last-phase field of the STD scan; the loop runs twice, so
        // there are five scans in all.
        return readBlockOf("STD; ; 3C286; X8; DUR; 00:05:00; ; N; " + applyLastPhase + "; N; N; N; OBSERVE_TARGET; ;\n"
                + "LOOP-START; cal; 2; N; ;\nTIP; ; 180; X8; DUR; 00:02:00; ; UP; ;\n"
                + "STAT; ; 90; 45; X8; DUR; 00:01:00; ; N; N; ;\nLOOP-END;\n");
    }

    private static NormalSchedBlock readBlockOf(String scanLines) throws Exception {
        ScanTextReader reader = ScanTextReaderTest.makeReader();
        // The header lines name the source and resource catalogs that 3C286 and X8 are resolved
        // against; a failed read stops the test here.
        assertTrue(reader.read(new StringReader("SRC-CAT; mySources;\nHDWR-CAT; myResources;\n"
                + "SCHED-BLOCK; demo; Dynamic; 1; ; 12:00:00-16:00:00; ; ; ; ; ; ; w=10,p=10; ;\n" + scanLines)));
        NormalSchedBlock block = reader.getSchedulingBlock();
        // The scans read are added to the block's own scan loop, which is what the iterator walks.
        reader.addElementsTo(block.getScanLoop());
        new ProgramBlock().addSchedulingBlock(block);
        return block;
    }

    /** Iterates the block with the checker listening; returns the scans the checker passed on. */
    private static List<String> iterate(NormalSchedBlock block, SchedulingBlockScheduleChecker checker,
                                        ObservationIteratorState state) throws ScheduleIteratorException {
        // Order matters: the checker listens to the iterator, and the recording listener listens
        // to the checker, so only scans the checker forwards are heard.
        ObservationIterator iterator = new ObservationIterator();
        iterator.setPerformAntennaTuning(false);
        iterator.addListener(checker);
        List<String> heard = new ArrayList<>();
        checker.addListener(new ScheduleIteratorListenerAdapter<ObservationIteratorState>() {
            @Override
            public void processScan(ObservationIteratorState s) {
                // Records entries such as "5 last Stationary": the scan number, "last" for the
                // final scan, then the scan mode.
                heard.add(s.getCurrentScanNumber() + (s.isOnLastScan() ? " last " : " ") + s.getCurrentScan().getMode());
            }
        });
        iterator.go(block, state);
        return heard;
    }

    private static List<String> messages(List<ValidationFailure> failures, FailureSeverity severity) {
        List<String> messages = new ArrayList<>();
        for (ValidationFailure f : failures) {
            // Exact match: asking for ERROR leaves out warnings and any other severity.
            if (f.getSeverity() == severity) {
                messages.add(f.getDisplayMessage());
            }
        }
        return messages;
    }

    /** A schedule is iterated scan by scan, loops unrolled, and checked on the way. */
    @Test
    public void iteratesAndChecksSchedule() throws Exception {
        SchedulingBlockScheduleChecker checker = new SchedulingBlockScheduleChecker();
        ObservationIteratorState state = new ObservationIteratorState();
        assertEquals(Arrays.asList("1 Standard Observing", "2 Tipping", "3 Stationary", "4 Tipping", "5 last Stationary"),
                     iterate(readBlock("N"), checker, state));
        // 5 + 2 x (2 + 1) sidereal minutes
        assertEquals(658.2, state.getSchedBlockDuration().toUnits(TimeUnits.SECOND).doubleValue(), 0.1);
        List<String> errors = messages(checker.getValidationFailures(), FailureSeverity.ERROR);
        assertEquals(1, errors.size());
        // The STD scan comes first and carries only the OBSERVE_TARGET intent.
        assertTrue(errors.get(0), errors.get(0).contains("the first scan is not of type 'setup intent'"));

        // Subarrays run side by side: the block ends with the longer, last one (20 sidereal minutes).
        state = new ObservationIteratorState();
        iterate(readBlockOf("SUBARRAY-LOOP-START; a; 1; N; ; ea01,ea02;\nSTAT; ; 90; 45; X8; DUR; 00:10:00; ; N; N; ;\n"
                + "SUBARRAY-LOOP-END;\nSUBARRAY-LOOP-START; b; 1; N; ; ea03,ea04;\n"
                + "STAT; ; 90; 45; X8; DUR; 00:20:00; ; N; N; ;\nSUBARRAY-LOOP-END;\n"), new SchedulingBlockScheduleChecker(), state);
        // 20 sidereal minutes are 1200 sidereal seconds, about 1196.7 solar seconds; the 10-minute
        // subarray adds nothing.
        assertEquals(1196.7, state.getSchedBlockDuration().toUnits(TimeUnits.SECOND).doubleValue(), 0.1);
    }

    /** A fatal failure, such as applying a phase no earlier scan determined, silences the listeners. */
    @Test
    public void fatalFailureStopsNotifyingListeners() throws Exception {
        SchedulingBlockScheduleChecker checker = new SchedulingBlockScheduleChecker();
        // With "Y", the very first scan fails, and no scan reaches the recording listener, not
        // even the later loop scans.
        assertEquals(0, iterate(readBlock("Y"), checker, new ObservationIteratorState()).size());
        assertTrue(messages(checker.getValidationFailures(), FailureSeverity.ERROR).contains("Scan '3C286' (1) wants "
                + "to apply the last phase but no scan preceding it has the DETERMINE AUTOPHASE intent checked."));
    }

    /** A scheduling block's own checks are errors when certifying it ready, warnings otherwise. */
    @Test
    public void schedulingBlockChecksDependOnPurpose() {
        NormalSchedBlock block = new NormalSchedBlock();
        block.setName("fixed");
        block.setType(SchedulingType.FIXED_DATE);
        block.setFixedStartTime(new Date());
        block.setAuthorizedCount(2);
        new ProgramBlock().addSchedulingBlock(block);

        // The block has no scans and an authorized count of 2; for this purpose each check is
        // reported as an ERROR.
        List<ValidationFailure> failures = new SchedulingBlockValidator().validate(block, ValidationPurpose.CERTIFY_READY_TO_USE);
        String errors = messages(failures, FailureSeverity.ERROR).toString();
        assertTrue(errors, errors.contains("' has an authorized count of 2.  It should be 1.  "));
        assertTrue(errors, errors.contains("' has no scans. A scheduling block must have at least one scan"));

        // The same checks under SAVE_IN_REPOSITORY come back as WARNING, and the no-scans message
        // changes its second sentence.
        failures = new SchedulingBlockValidator().validate(block, ValidationPurpose.SAVE_IN_REPOSITORY);
        String warnings = messages(failures, FailureSeverity.WARNING).toString();
        assertTrue(warnings, warnings.contains("' has an authorized count of 2.  It should be 1.  "));
        assertTrue(warnings, warnings.contains("' has no scans. This is fine for now"));
    }
}
