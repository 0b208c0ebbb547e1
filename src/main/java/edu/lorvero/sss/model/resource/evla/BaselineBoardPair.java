/*
 * Holds a board pair's quadrant and pair numbers plus a pool id derived from them.
 */
package edu.lorvero.sss.model.resource.evla;

public class BaselineBoardPair {
	private int quadrantId;
	private int pairId;
	private int idInPool;
	private WidarCorrelationProductGroup owner;

	BaselineBoardPair(int quadNum, int pairNum) {
		quadrantId = quadNum; pairId = pairNum;
		// For example, quadrant 3 and pair 7 give 307.
		idInPool = 100 * quadrantId + pairId;
		owner = null;
	}
}
