/*
 * Tracks the nesting of scan loops while a script is generated, handing per-level data to a single
 * root Loop that opens nested levels inside itself. beforeScanLoop and afterScanLoop wrap each
 * loop. beforeBracketed, beforeBracketedElement and afterBracketedElement wrap sections during
 * which processScan counts no scripts and the indent is one level shallower. When the root fully
 * closes, its manufactured scan count is added to manufacturedTotal and the root is dropped, so
 * the next loop starts a fresh root. The maxima kept here feed the block-size estimate, and
 * isOnLastScan combines the counts with the scan number where the outermost loop began.
 */
package edu.lorvero.sss.model.script;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LoopState {
  private static final String ITER = "iter";

  private Loop rootLoop;
  private int scanNumberLoopStart;
  private long maxScriptsPerLoop;
  private long maxScriptLength;
  private long maxLoopDepth;
  private long manufacturedTotal;
  /**
   * Limit that the block-length estimate is compared against in isBlockLengthTooBig.
   */
  private final int JAVA_BLOCK_LIMIT = 32000;
  private boolean bracketed;

  public LoopState() {
    init();
  }

  /**
   * Clears the bracketed flag and updates the loop tree. If that leaves no open depth, the root's
   * manufactured count is added to the running total before the root is discarded, so the count
   * outlives the loop.
   */
  void afterBracketedElement() {
    bracketed = false;
    if (rootLoop != null) {
      rootLoop.afterBracketed();
      final int loopDepth = getLoopDepth();
      if (loopDepth <= 0) {
        manufacturedTotal += rootLoop.getManufacturedCountTotal();
        rootLoop = null;
      }
    }
  }

  /**
   * The scripts-per-loop figure is read before closing the innermost level, while that level is
   * still open. The manufactured count is added and the root dropped only once the root itself is
   * no longer open.
   */
  void afterScanLoop() {
    if (rootLoop != null && rootLoop.isOpen()) {
      final long currMaxScriptsPerLoop = rootLoop.getMaxScriptsPerLoop(0);
      if (currMaxScriptsPerLoop > maxScriptsPerLoop) {
        maxScriptsPerLoop = currMaxScriptsPerLoop;
      }
      rootLoop.closeLoop();
      if (!rootLoop.isOpen()) {
        manufacturedTotal += rootLoop.getManufacturedCountTotal();
        rootLoop = null;
      }
    }
  }

  void beforeBracketed() {
    bracketed = true;
    if (rootLoop != null) {
      rootLoop.beforeBracketed();
    }
  }

  void beforeBracketedElement(final long id, BracketedElement mode) {
    if (rootLoop != null) {
      rootLoop.beforeBracketedElement(id, mode);
    }
  }

  /**
   * The first loop creates the root and later calls open a nested level inside it. Only at depth 1
   * or less is scanNumberLoopStart updated, so inner loops keep the outermost loop's starting
   * scan, which isOnLastScan relies on.
   */
  void beforeScanLoop(final long id, final int loopIterationCount, int scanNumber, int scanCount, boolean subarray) {
    if (rootLoop == null) {
      rootLoop = new Loop(id);
      rootLoop.setIterationCount(loopIterationCount);
      rootLoop.setExpectedScanCount(scanCount);
    } else {
      rootLoop.openLoop(id, loopIterationCount, scanCount);
    }
    rootLoop.setScanNumberLoopStart(scanNumber);
    if (subarray) {
      rootLoop.setSubarrayLoop();
    }
    final int loopDepth = rootLoop.getDepth();
    if (loopDepth > maxLoopDepth) {
      maxLoopDepth = loopDepth;
    }
    if (loopDepth <= 1) {
      scanNumberLoopStart = scanNumber;
    }
  }

  /**
   * Resets every counter and drops the root loop; the constructor also runs this through init.
   */
  void clearIntermediateValues() {
    maxLoopDepth = 0;
    maxScriptLength = 0;
    maxScriptsPerLoop = 0;
    scanNumberLoopStart = 0;
    manufacturedTotal = 0;
    rootLoop = null;
    bracketed = false;
  }

  BracketedElement getBracketedMode() {
    BracketedElement be = BracketedElement.NONE;
    if (rootLoop != null) {
      be = rootLoop.getBracketedMode();
    }
    return be;
  }

  int getLoopDepth() {
    int loopDepth = 0;
    if (rootLoop != null) {
      loopDepth = rootLoop.getDepth();
    }
    return loopDepth;
  }

  int getLoopExpectedScanCount(int targetIndex) {
    int count = 0;
    if (rootLoop != null) {
      count = rootLoop.getExpectedScanCount(targetIndex, 0);
    }
    return count;
  }

  /**
   * Two spaces per loop level, one level fewer while bracketed: depth 3 gives six spaces outside a
   * bracket and four inside. With no root, or a count of zero or less, the result is the empty
   * string.
   */
  String getLoopIndent() {
    String indent = "";
    if (rootLoop != null) {
      int indentCount;
      final int loopDepth = rootLoop.getDepth();
      indentCount = loopDepth;
      if (bracketed) {
        indentCount = loopDepth - 1;
      }
      if (indentCount > 0) {
        indent = Stream.generate(() -> "  ").limit(indentCount).collect(Collectors.joining());
      }
    }
    return indent;
  }

  /**
   * -1 means no active loop.
   */
  int getLoopIterationIndex(int targetIndex) {
    int iterIndex = -1;
    if (rootLoop != null) {
      iterIndex = rootLoop.getIterationIndex(targetIndex, 0);
    }
    return iterIndex;
  }

  int getLoopIterCount(int loopIndex) {
    int count = 0;
    if (rootLoop != null) {
      int loopDepth = 0;
      count = rootLoop.getIterationCount(loopIndex, loopDepth);
    }
    return count;
  }

  /**
   * Names are one-based: loopIndex 0 gives "iter1".
   */
  String getLoopIterName(int loopIndex) {
    final String name = ITER + (loopIndex + 1);
    return name;
  }

  int getScanNumberLoopStart(final int loopIndex) {
    int num = 0;
    if (rootLoop != null) {
      num = rootLoop.getScanNumberLoopStart(loopIndex, 0);
    }
    return num;
  }

  void incrementManufacturedCount() {
    if (rootLoop != null) {
      rootLoop.incrementManufacturedCount();
    }
  }

  private void init() {
    clearIntermediateValues();
  }

  /**
   * The three maxima are multiplied as longs, so if any is still zero the estimate is zero and
   * never too big. Example: depth 2, script length 500 and 40 scripts per loop give 40000, which
   * is above the limit.
   */
  boolean isBlockLengthTooBig() {
    boolean tooBig = false;
    // Rough estimate of the generated loop block length.
    final long maxBlockLengthEstimate = maxLoopDepth * maxScriptLength * maxScriptsPerLoop;
    if (maxBlockLengthEstimate > JAVA_BLOCK_LIMIT) {
      tooBig = true;
    }
    return tooBig;
  }

  /**
   * For a subarray loop, the caller's scanCount is replaced by the loop's expected scan count plus
   * the outer start scan. The loop's end (start plus the tree's total scans) is compared with the
   * expected total plus all manufactured scans, both those already added and the current root's.
   * Example: start 5 and 10 loop scans give an end of 15; scanCount 14 plus one manufactured scan
   * is also 15, so this is the last scan. Without a root, or at depth 0, the result is false.
   */
  public boolean isOnLastScan(final int scanCount) {
    boolean lastScan = false;
    if (rootLoop != null) {
      int loopDepth = rootLoop.getDepth();
      int expectedScanCount = scanCount;
      if (rootLoop.isSubarrayLoop()) {
        expectedScanCount = getLoopExpectedScanCount(0) + scanNumberLoopStart;
      }
      if (loopDepth >= 1) {
        long totalLoop = rootLoop.getTotalScanCount();
        long scanNumberLoopEnd = scanNumberLoopStart + totalLoop;
        long manufacturedCount = manufacturedTotal + rootLoop.getManufacturedCountTotal();
        long totalScanCount = expectedScanCount + manufacturedCount;
        if (scanNumberLoopEnd >= totalScanCount) {
          lastScan = true;
        }
      }
    }
    return lastScan;
  }

  boolean isReopened(int loopIndex) {
    boolean reopened = false;
    if (rootLoop != null) {
      reopened = rootLoop.isReopened(loopIndex, 0);
    }
    return reopened;
  }

  /**
   * Scripts are counted only outside bracketed sections.
   */
  void processScan(int extraScripts) {
    if (rootLoop != null) {
      if (!bracketed) {
        rootLoop.incrementScriptCount(extraScripts);
      }
    }
  }

  void setLoopIterationIndex(int index) {
    if (rootLoop != null) {
      rootLoop.setIterationIndex(index);
    }
  }

  /**
   * Keeps the widest index span seen; a reversed range gives a negative length and never raises
   * the maximum.
   */
  void setScriptLength(int startIndex, int endIndex) {
    final int scriptLength = endIndex - startIndex;
    if (scriptLength > maxScriptLength) {
      maxScriptLength = scriptLength;
    }
  }
}
