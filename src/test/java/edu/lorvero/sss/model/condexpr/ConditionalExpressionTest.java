package edu.lorvero.sss.model.condexpr;

import static org.junit.Assert.*;

import edu.lorvero.sss.model.project.ExecutionBlock;
import edu.lorvero.sss.model.project.ProgramBlock;
import edu.lorvero.sss.model.project.ProjectBuilder;
import edu.lorvero.sss.model.project.SchedulingBlock;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConditionalExpressionTest
{
    /**
     * Pending executions keyed by block id; this map holds none.
     */
    private static final Map<Long, Integer> NONE_PENDING = Collections.emptyMap();

    /** A program block with three schedulable blocks, ids 1 to 3, each authorized once. */
    private static ProgramBlock makeProgramBlock() throws Exception {
        ProjectBuilder builder = new ProjectBuilder(1);
        builder.setIdentifiers(true);
        ProgramBlock pb = builder.makeProgramBlockButNotSchedulingBlocks();
        for (int i = 0; i < 3; i++) {
            SchedulingBlock sb = builder.makeSchedulingBlockButNotScansFor(pb);
            // Each block is authorized once and goes through submit, approve and bless.
            sb.setAuthorizedCount(1);
            sb.submit(7L);
            sb.approve(7L);
            sb.bless(7L);
        }
        return pb;
    }

    /** "one of" two blocks: both are eligible until one has run, then the other is held. */
    @Test
    public void oneOfHoldsTheOtherBlockOnceOneHasRun() throws Exception {
        ProgramBlock pb = makeProgramBlock();
        List<SchedulingBlock> sbs = pb.getSchedulingBlocks();
        // An empty result means the expression was accepted; it is stored with commas and no
        // spaces.
        assertFalse(pb.setConditionalSbExpression("OneOf(0, 1)", ConditionalSymbolMode.INDEX).isPresent());
        assertEquals("OneOf(0,1)", pb.getConditionalSbExpression());
        // Indices 0 and 1 are the blocks with ids 1 and 2.
        assertEquals("OneOf(1,2)", pb.getConditionalSbExpression(ConditionalSymbolMode.ID));

        // Parsed in INDEX mode because the stored form holds indices.
        ConditionalToken root = ConditionalParser.getInstance().parse(pb.getConditionalSbExpression(), ConditionalSymbolMode.INDEX);
        assertEquals(Arrays.asList(1L, 2L), root.getEligibleBlocks(NONE_PENDING, pb, null));
        assertFalse(root.isCompleted(NONE_PENDING, pb));
        assertTrue(root.getHoldList(NONE_PENDING, pb).isEmpty());

        // an execution pending on the second block already holds the first
        Map<Long, Integer> pending = new HashMap<>();
        // The map is keyed by block id, not by index.
        pending.put(sbs.get(1).getId(), 1);
        assertTrue(root.isCompleted(pending, pb));
        assertEquals(Arrays.asList(1L), root.getHoldList(pending, pb));

        // accept, queue, execute, stop and complete run the first block, so it counts as having
        // run.
        ExecutionBlock eb = sbs.get(0).accept(null, null);
        eb.queue(null, null);
        eb.execute(null, null);
        eb.stop(true, null);
        eb.complete();
        assertTrue(root.isCompleted(NONE_PENDING, pb));
        assertTrue(root.getEligibleBlocks(NONE_PENDING, pb, null).isEmpty());
        // With block 1 done, block 2 is held and nothing is eligible.
        assertEquals(Arrays.asList(2L), root.getHoldList(NONE_PENDING, pb));

        // "any one of" in index form holds and links blocks by id, not by position
        pb = makeProgramBlock();
        // "=1" limits the sum of allocated counts in the group to one.
        assertFalse(pb.setConditionalSbExpression("AnyOf(0,1)=1", ConditionalSymbolMode.INDEX).isPresent());
        root = ConditionalParser.getInstance().parse(pb.getConditionalSbExpression(), ConditionalSymbolMode.INDEX);
        assertEquals(Arrays.asList(1L, 2L), root.getLinkedSbIds(pb));
        // One pending run on id 1 uses up the count, so id 2 is held.
        assertEquals(Arrays.asList(2L), root.getHoldList(Collections.singletonMap(1L, 1), pb));
    }

    /** Malformed expressions are refused; removing a block renumbers the indices stored. */
    @Test
    public void refusesBadExpressionsAndFollowsBlockRemoval() throws Exception {
        ProgramBlock pb = makeProgramBlock();
        // Two blocks each authorized once allow a sum of at most 2; the refused expression leaves
        // the stored one empty.
        assertEquals("The sum of the allocated counts can be at most: 2",
                     pb.setConditionalSbExpression("AnyOf(0 1) = 3", ConditionalSymbolMode.INDEX).get().getMessage());
        assertEquals("", pb.getConditionalSbExpression());
        try {
            // An unknown function name throws, while the count error above comes back as a
            // message.
            pb.setConditionalSbExpression("Maybe(0 1)", ConditionalSymbolMode.INDEX);
            fail();
        } catch (ConditionalParseException expected) {
            assertEquals(ConditionalParser.PARSE_ERROR_START + "unrecognized symbol: Maybe", expected.getMessage());
        }
        // a count or time limit left unfinished is a parse error, not a crash
        for (String unfinished : new String[] {"AnyOf(0 1) =", "AnyOf(0 1) <="}) {
            try {
                pb.setConditionalSbExpression(unfinished, ConditionalSymbolMode.INDEX);
                fail(unfinished);
            } catch (ConditionalParseException expected) {
            }
        }
        // a parenthesis opened after a nested group and never closed is reported
        assertEquals("Opening parenthesis without matching closing parenthesis",
                     pb.setConditionalSbExpression("AllOf(OneOf(0 1) (2)", ConditionalSymbolMode.INDEX).get().getMessage());

        // In ID mode 2 and 3 are stored as indices 1 and 2.
        assertFalse(pb.setConditionalSbExpression("AllOf(2 3)", ConditionalSymbolMode.ID).isPresent());
        assertEquals("AllOf(1,2)", pb.getConditionalSbExpression());
        // Removing index 0 shifts the stored indices down by one.
        pb.removeSchedulingBlock(pb.getSchedulingBlocks().get(0));
        assertEquals("AllOf(0,1)", pb.getConditionalSbExpression());
    }
}
