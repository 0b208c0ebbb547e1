/*
 * Generates random but typical test data for the scheduling model: a project holds program blocks,
 * which hold scheduling blocks, which hold scan loops filled by a separate scan builder. Every
 * random choice is drawn from one Random seeded in the constructor, and the scan builder is seeded
 * from that Random's first draw, so one seed and the same call order repeat the same draws.
 * Execution blocks are made by driving a detached scheduling block through its approval
 * transitions and then walking the resulting block through random execution states. Sequential ids
 * are assigned only after setIdentifiers(true), and generateStaticProject builds a fixed,
 * non-random project from caller-supplied times.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeOfDayInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.author.ProjectAuthor;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanBuilder;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.model.project.scan.SubarrayLoop;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.resource.evla.EvlaPointingPosition;
import edu.lorvero.sss.util.EnumerationUtility;
import edu.lorvero.sss.util.IllegalTransitionException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * This class builds Project's, ProgramBlock's, SchedulingBlock's and ExecutionBlock's 
 * with random data that is typical enough for testing.
 */
public class ProjectBuilder {
   /**
    * Shared enumeration helper; each random enum pick is passed this builder's Random, so picks
    * stay on the seeded stream.
    */
   private static final EnumerationUtility ENUM_UTIL = EnumerationUtility.getSharedInstance();
   /**
    * Static and so shared by every builder instance: project titles keep counting up across
    * builders, even ones built with the same seed.
    */
   private static int PROJECT_COUNTER = 0;
   /**
    * Kept so getRandomSeed can return it and so it can be written in hex into each project's
    * comment, letting a run be rebuilt.
    */
   private long randomSeed;
   private Random random;
   private ScanBuilder scanBuilder;
   
   
   /**
    * Seeds from the clock, so two builders made this way normally produce different data.
    */
   public ProjectBuilder() {
      this(System.currentTimeMillis());
   }

   public ProjectBuilder(long randomSeed) {
      this.randomSeed = randomSeed;
      random = new Random(this.randomSeed);
      // The scan builder's seed is this Random's first draw, so scans are also fixed by the one
      // seed given here.
      scanBuilder = new ScanBuilder(random.nextLong());
   }


   /*------------------------------------------------------------------------*
    * PROJECT 
    *------------------------------------------------------------------------*/
  
   public Project makeProject(TelescopeType telescope) {
      // A null telescope falls through to a random choice between the two telescope types.
      Project project = (telescope == null ? makeProject() : Project.createProject(telescope));
      buildProject(project);
      return project;
   }

   private Project makeProject() {
      // About 20% of draws give GBT and the rest VLA.
      return Project.createProject(random.nextDouble() < 0.20 ? TelescopeType.GBT : TelescopeType.VLA);
   }
   
   public void buildProject(Project project) {
      if (project == null) {
         project = makeProject();
      }

      // Ids come from a per-instance counter that starts at 1 and is used only when
      // setIdentifiers(true) was called.
      if (setId) {
         project.setId(this.nextProjectId++);
      }
      Date now = new Date();
      project.setCreatedOn(now);
      project.setLastUpdatedOn(now);

      // Priority values are stored as doubles: PRIMARY 0..4, URGENCY 0..2, SCIENCE 0..9.
      project.getObsPriorityValues().put(ObservationPriorityType.PRIMARY, (double)random.nextInt(5));
      project.getObsPriorityValues().put(ObservationPriorityType.URGENCY, (double)random.nextInt(3));
      project.getObsPriorityValues().put(ObservationPriorityType.SCIENCE, (double)random.nextInt(10));

      // One id in 1..999 serves as creator, last updater, principal investigator and first
      // coauthor.
      long id = (long)(1 + random.nextInt(999));
      project.setCreatedBy(id);
      project.setLastUpdatedBy(id);
      project.setPrincipalInvestigator(new ProjectAuthor(Long.valueOf(id)));

      // Owner and coauthor priorities are set together about 80% of the time; owner priority falls
      // in 10..99.
      boolean setPriorities = random.nextDouble() < 0.8;
      if (setPriorities) {
         project.setOwnerPriority(random.nextInt(90) + 10);
      }
      ProjectAuthor author = new ProjectAuthor(Long.valueOf(id));
      project.getCoauthors().add(author);

      // add some coauthors -- 0..9
      for (int c = random.nextInt(10); c > 0; --c) {
         author = new ProjectAuthor(Long.valueOf(1 + random.nextInt(999)));
         // give some coauthors a global id
         if (c % 2 == 0) {
            author.setGlobalId(1L + random.nextInt(999));
         }
         project.getCoauthors().add(author);
         if (setPriorities) {
            // Each priority is -50..99 and is keyed by the coauthor's global id, which for odd c
            // is whatever ProjectAuthor holds without setGlobalId.
            project.setPriority(author.getGlobalId(), random.nextInt(150) - 50);
         }
      }

      // Pre-increment, so the first project any builder makes is titled #1.
      project.setTitle("SSS Random Project #" + ++PROJECT_COUNTER);
      project.setProjectCode(makeCode());
      project.setProposalCode(makeCode());
      
      project.setProjectType(ENUM_UTIL.getRandomValueFor(ProjectType.class, random));
      // refRank is 0, 5, 10 or 15, so the referee median becomes 0.0, 1.0, 2.0 or 3.0.
      int refRank = 5 * random.nextInt(4);   // [0, 5, 10, 15]
      project.setRefereeMedian(refRank/5.0);
      setUdvs(project);
      setComment(project);

      // GBT projects get one program block; VLA projects get 1..4.
      int pbCount = 1;
      if (project.getTelescope().equals(TelescopeType.VLA)) {
         // VLA may have several to test prerequisites
         pbCount += random.nextInt(4);  // 1..4 program blocks
      }
 
      // make the program blocks
      for (int i = 0; i < pbCount; ++i) {
         // Each call attaches the new block to the project before filling it.
         makeProgramBlockFor(project);
      }
      
      // With, say, three blocks, the one at index 2 gets blocks 0 and 1 as prerequisites; a single
      // block gets none.
      if (pbCount > 1) {
         // make all the others prerequisites of the last pb
         List<ProgramBlock> progBlocks = project.getProgramBlocks();
         ProgramBlock lastPb = progBlocks.get(pbCount-1);
         for (int pb = 0; pb < pbCount - 1; ++pb) {
            lastPb.addPrerequisite(progBlocks.get(pb));
         }
      }
   }   
   
   /*------------------------------------------------------------------------*
    * PROGRAM BLOCK 
    *------------------------------------------------------------------------*/
  
   public ProgramBlock makeProgramBlockFor(Project proj) {
      // A null project gives a detached block that is still filled with scheduling blocks.
      if (proj == null) {
         return makeProgramBlock();
      }

      ProgramBlock pb = new ProgramBlock();
      // Attached before filling; fillProgramBlock itself does not read the project.
      proj.addProgramBlock(pb);
      fillProgramBlock(pb, true);
      
      return pb;
   }
   
   public ProgramBlock makeProgramBlockButNotSchedulingBlocksFor(Project proj) {
      if (proj == null) {
         return makeProgramBlockButNotSchedulingBlocks();
      }

      ProgramBlock pb = new ProgramBlock();
      proj.addProgramBlock(pb);
      fillProgramBlock(pb, false);
      
      return pb;
   }
   
   public ProgramBlock makeProgramBlock() {
      ProgramBlock pb = new ProgramBlock();
      fillProgramBlock(pb, true);
      return pb;
   }

   public ProgramBlock makeProgramBlockButNotSchedulingBlocks() {
      ProgramBlock pb = new ProgramBlock();
      fillProgramBlock(pb, false);

      return pb;
   }

   /**
    * Fills an existing block; makeSbs decides whether 1..4 scheduling blocks are added after the
    * block's own fields are set.
    */
   public void fillProgramBlock(ProgramBlock pb, boolean makeSbs) {
      if (setId) {
         pb.setId(this.nextProgBlockId++);
      }
      Date now = new Date();
      pb.setCreatedOn(now);
      pb.setLastUpdatedOn(now);
      
      // Creator id here ranges 1..1000.
      long id = 1 + random.nextInt(1000);
      pb.setCreatedBy(id);
      pb.setLastUpdatedBy(id);

      pb.setName(makeCode());
      pb.setCommitteeRanking(random.nextInt(10));
      setUdvs(pb);
      setComment(pb);

      // acceptable telescope configurations
      List<TelescopeConfiguration> configurations = pb.getAcceptableConfigurations();
      // One to four independent picks, so the same configuration can appear more than once.
      int count = 1 + random.nextInt(4);     // 1..4 times
      for (int tc = 0; tc < count; ++tc) {
         configurations.add(ENUM_UTIL.getRandomValueFor(TelescopeConfiguration.class, random));
      }
      
      // Whole hours 1..50, plus a half hour half the time; a draw of 9 with a true coin gives
      // 10.5.
      double allocatedHours = 1 + random.nextInt(50);
      if (random.nextBoolean()) {
         allocatedHours += 0.5;
      }
      pb.setTimeAllocated(new TimeDuration(BigDecimal.valueOf(allocatedHours)));

      // Each priority type is set independently with a 50% chance, so a block may have none.
      if (random.nextBoolean()) {
         pb.getObsPriorityValues().put(ObservationPriorityType.PRIMARY, (double)random.nextInt(5));
      }
      if (random.nextBoolean()) {
         pb.getObsPriorityValues().put(ObservationPriorityType.URGENCY, (double)random.nextInt(3));
      }
      if (random.nextBoolean()) {
         pb.getObsPriorityValues().put(ObservationPriorityType.SCIENCE, (double)random.nextInt(10));
      }

      // Acceptable configurations are already filled at this point, which
      // fillNormalSchedulingBlock needs when it picks a shadow configuration from the parent
      // block.
      count = (makeSbs ? 1 + random.nextInt(4) : 0);    // 1..4 times
      for (int i = 0; i < count; ++i) {
         makeSchedulingBlockFor(pb);
      }
   }   
   
   /*------------------------------------------------------------------------*
    * SCHEDULING BLOCK 
    *------------------------------------------------------------------------*/
  
   public SchedulingBlock makeSchedulingBlockFor(ProgramBlock progBlock) {
      // Drawn before the null check, so a null block consumes the same draw; about 90% of blocks
      // are normal, the rest manual.
      boolean makeNormal = random.nextDouble() > 0.1;    // 90% of the time
      if (progBlock == null) {
         return (makeNormal ? makeNormalSchedulingBlock() : makeManualSchedulingBlock());
      }
      SchedulingBlock sb = (makeNormal ? new NormalSchedBlock() : new ManualSchedBlock());
      // The block is attached before it is filled so that fillNormalSchedulingBlock can reach the
      // parent's configurations through getProgramBlock.
      progBlock.addSchedulingBlock(sb);
      if (makeNormal) {
         fillNormalSchedulingBlock((NormalSchedBlock)sb, true);
      }
      else {
         fillManualSchedulingBlock((ManualSchedBlock)sb);
      }
      return sb;
   }   
   
   /**
    * Always makes a normal block; a null program block gives a detached one.
    */
   public SchedulingBlock makeSchedulingBlockButNotScansFor(ProgramBlock progBlock) {
      if (progBlock == null) {
         return makeNormalSchedulingBlockButNotScans();
      }
      NormalSchedBlock sb = new NormalSchedBlock();
      progBlock.addSchedulingBlock(sb);
      fillNormalSchedulingBlock(sb, false);
      return sb;
   }   
   
   /**
    * Always returns a normal block with scans, never a manual one.
    */
   public SchedulingBlock makeSchedulingBlock() {
      return makeNormalSchedulingBlock();
   }

   public ManualSchedBlock makeManualSchedulingBlock() {
      ManualSchedBlock sb = new ManualSchedBlock();
      fillManualSchedulingBlock(sb);
      return sb;
   }

   public NormalSchedBlock makeNormalSchedulingBlock() {
      NormalSchedBlock sb = new NormalSchedBlock();
      fillNormalSchedulingBlock(sb, true);
      return sb;
   }
   
   public NormalSchedBlock makeNormalSchedulingBlockButNotScans() {
      NormalSchedBlock sb = new NormalSchedBlock();
      fillNormalSchedulingBlock(sb, false);
      return sb;
   }

   /**
    * Common fill for both block kinds; both fill methods call it before their own fields.
    */
   private void fillSchedulingBlock(SchedulingBlock sb) {
      if (setId) {
         sb.setId(this.nextSchedBlockId++);
      }
      Date now = new Date();
      sb.setCreatedOn(now);
      sb.setLastUpdatedOn(now);
      
      long id = 1 + random.nextInt(1000);
      sb.setCreatedBy(id);
      sb.setLastUpdatedBy(id);

      sb.setName(makeCode());
      
      setUdvs(sb);
      setComment(sb);

      // Authorized execution count is 1..5.
      sb.setAuthorizedCount(1 + random.nextInt(5));

      // A FIXED_DATE block gets the current time as its fixed start and either has its LST ranges
      // cleared or gets one default interval appended; other types get 1..3 random ranges.
      sb.setType(ENUM_UTIL.getRandomValueFor(SchedulingType.class, random));
      if (sb.getType().equals(SchedulingType.FIXED_DATE)) {
         sb.setFixedStartTime(new Date());
         if (random.nextBoolean()) {
            // leave it with no LST range
            sb.getLstStartRanges().clear();
         }
         else {
            // leave it with an empty TOD interval
            sb.getLstStartRanges().add(new TimeOfDayInterval());
         }
      }
      else {
         for (int i = 1 + random.nextInt(3); i > 0; --i) {
            sb.getLstStartRanges().add(makeTimeOfDayInterval());
         }
      }
      
      List<ServiceCalibration> calibs = sb.getServiceCalibrations();
      // Zero to three service calibrations, each with a random intent and timing and an allowable
      // separation of 20..99.
      int count = random.nextInt(4);         // 0..3
      for (int sc = 0; sc < count; ++sc) {
         ServiceCalibration calib = new ServiceCalibration();
         calib.setType(ENUM_UTIL.getRandomValueFor(ScanIntent.class, random));
         calib.setTiming(ENUM_UTIL.getRandomValueFor(ServiceCalibrationTiming.class, random));
         calib.setAllowableSeparation(new TimeDuration(new BigDecimal(20 + random.nextInt(80))));
         calibs.add(calib);
      }

      if (random.nextBoolean()) {
         sb.getObsPriorityValues().put(ObservationPriorityType.PRIMARY, (double)random.nextInt(5));
      }
      if (random.nextBoolean()) {
         sb.getObsPriorityValues().put(ObservationPriorityType.URGENCY, (double)random.nextInt(3));
      }
      if (random.nextBoolean()) {
         sb.getObsPriorityValues().put(ObservationPriorityType.SCIENCE, (double)random.nextInt(10));
      }
      // OVERRIDE is set only rarely
      if (random.nextDouble() < 0.1) {
         sb.getObsPriorityValues().put(ObservationPriorityType.OVERRIDE, (double)(random.nextInt(100) - 50));
      }
      // NICE is likewise set only rarely
      if (random.nextDouble() < 0.1) {
         sb.getObsPriorityValues().put(ObservationPriorityType.NICE, random.nextDouble());
      }
      // A null start asks makeTimeInterval for a random start as well as a random end.
      sb.setPreferredDateRange(makeTimeInterval(null));
   }


   /**
    * Script URLs for random manual scheduling blocks
    */
   private static final String[] SCRIPT_URLS = {
      "https://scripts.example/evla/sss/dummyScripts/emptyScript.evla",
      "https://scripts.example/evla/sss/dummyScripts/534_11_sb1_1.evla",
      "https://scripts.example/evla/sss/dummyScripts/534_19_sb2_1.evla",
      "https://scripts.example/evla/sss/dummyScripts/534_4_sb13_1.evla",
      "https://scripts.example/evla/sss/dummyScripts/534_6_sb1_1.evla",
      "https://scripts.example/evla/sss/dummyScripts/534_6_sb193165_1.evla",
      "https://scripts.example/evla/sss/dummyScripts/94_2_sb697589_1.evla",
      "http://bogus/web/file.txt"
   };

   /**
    * Fills the common fields, then picks one script location uniformly from the table.
    */
   public void fillManualSchedulingBlock(ManualSchedBlock sb) {
      fillSchedulingBlock(sb);
      sb.setScriptLocation(SCRIPT_URLS[random.nextInt(SCRIPT_URLS.length)]);
   }

   /**
    * Fills the common fields, then about half the time each of assumed start, assumed pointing and
    * shadow configuration; makeScans decides whether scans are added.
    */
   public void fillNormalSchedulingBlock(NormalSchedBlock sb, boolean makeScans) {
      fillSchedulingBlock(sb);
      // only when there is no fixed start time
      if (!sb.hasFixedStartTime() && random.nextBoolean()) {
         // Falls back to a default interval when the block has no LST ranges.
         TimeOfDayInterval lstRange = null;
         if (sb.getLstStartRanges().size() > 0) {
            // use the first LST range
            lstRange = sb.getLstStartRanges().get(0);
         }
         else {
            lstRange = new TimeOfDayInterval();
         }
         // Start of the range plus 0..4.5 hours in half-hour steps: a draw of 7 gives 3.5 hours.
         TimeOfDay assStart = lstRange.getStart().add(new BigDecimal(random.nextInt(10)/2.0), TimeUnits.HOUR);              
         sb.setAssumedScheduleStart(assStart.toDate());
      }
      if (random.nextBoolean()) {
         EvlaPointingPosition antPos = new EvlaPointingPosition();
         antPos.setCoordinateSystem(ENUM_UTIL.getRandomValueFor(CelestialCoordinateSystem.class, random));
         // Latitude and longitude are whole degrees from the minimum up to one below the maximum,
         // using the limits the pointing object reports for its coordinate system.
         int minAngle = antPos.getLatitudeMinimum().toUnits(ArcUnits.DEGREE).intValue();
         int maxAngle = antPos.getLatitudeMaximum().toUnits(ArcUnits.DEGREE).intValue();
         int angle = random.nextInt(maxAngle - minAngle) + minAngle;
         antPos.setLatitude(new Angle("" + angle));
         minAngle = antPos.getLongitudeMinimum().toUnits(ArcUnits.DEGREE).intValue();
         maxAngle = antPos.getLongitudeMaximum().toUnits(ArcUnits.DEGREE).intValue();
         angle = random.nextInt(maxAngle - minAngle) + minAngle;
         antPos.setLongitude(new Angle("" + angle));
         sb.setAssumedTelescopePointing(antPos);
      }
      // Skipped for detached blocks; the chosen configuration comes from the parent, whose list
      // fillProgramBlock always fills with at least one entry.
      if (random.nextBoolean() && sb.getProgramBlock() != null) {
         // one of the acceptable telescope configurations
         List<TelescopeConfiguration> cfgs = sb.getProgramBlock().getAcceptableConfigurations();
         sb.setAntennaShadowConfigurationChoice(cfgs.get(random.nextInt(cfgs.size())));
      }
      // Threshold is 0..10.
      sb.setAntennaShadowThreshold(random.nextInt(11));     // 0..10
      
      sb.setScanBoundaryDopplerTracking(random.nextBoolean());
      
      if (makeScans) {
         makeScansFor(sb);
      }
   }
   
   /*------------------------------------------------------------------------*
    * EXECUTION BLOCK 
    *------------------------------------------------------------------------*/
  
   /**
    * Make an ExecutionBlock that is fully approved.
    */
   public ExecutionBlock makeExecutionBlock() {
      // Without scans and with an authorized count of 1, the block goes through submit, approve
      // and bless with ids of the form k*1,000,000+666 for k in 1..999; k=3 gives 3000666.
      SchedulingBlock sb = makeNormalSchedulingBlockButNotScans();
      sb.setAuthorizedCount(1);
      try {
         sb.submit((1L + random.nextInt(999)) * MILLION + 666L);
         sb.approve((1L + random.nextInt(999)) * MILLION + 666L);
         sb.bless((1L + random.nextInt(999)) * MILLION + 666L);
      } catch (IllegalTransitionException ex) {
        // Each of these transitions is expected to succeed on a fresh block, so a failure is
        // rethrown unchecked.
        throw new RuntimeException("PROGRAMMER ERROR in ProjectBuilder.makeExecutionBlock().", ex);
      }
      // accept creates the execution block; a null result is treated as an error rather than
      // returned.
      ExecutionBlock eb = sb.accept(null, null);
      if (eb == null) {
         throw new RuntimeException("PROGRAMMER ERROR in ProjectBuilder.makeExecutionBlock(): sb.accept created NULL eb.");
      }
      fillExecutionBlock(eb);
      return eb;
   }

   /**
    * Sets down time on every script execution, user values and comment, then walks the status
    * forward; wind and phase readings are set only once the block has left NOT_SCHEDULED.
    */
   private void fillExecutionBlock(ExecutionBlock eb) {
      for (ScriptExecution se : eb.getScriptExecutions()) {
         se.setAntennaDownTime(makeDownHours());
      }

      setUdvs(eb);
      
      eb.setComments(makeComment());
      // About 80% of blocks also get two fixed user-defined pairs, added after the random ones.
      if (random.nextDouble() < 0.8) {
         eb.getUserDefinedValues().put("Kilroy", "was here");
         eb.getUserDefinedValues().put("A-flat", "not much");
      }

      // About 80% of blocks get one default priority for every priority type.
      if (random.nextDouble() < 0.8) {
         for (ObservationPriorityType t : ObservationPriorityType.values()) {
            eb.addObsPriority(new ObservationPriority(t));
         }
      }
      
      updateExecutionStatus(eb);
      if (eb.getExecutionStatus() != ExecutionStatus.NOT_SCHEDULED) {
         // Initial phase is 0..90 and initial wind speed 0..30 m/s, both whole numbers.
         eb.setInitialApi(new Angle(new BigDecimal(random.nextInt(91))));
         eb.setInitialWindSpeed(new LinearVelocity(new BigDecimal(random.nextInt(31)), LinearVelocityUnits.METERS_PER_SECOND));
      }
   }
   
   /**
    * A draw of 0..5 (6 of 11 outcomes) gives no down time; 6..10 give 0.5..2.5 hours, so 8 gives
    * 1.5.
    */
   private double makeDownHours() {
      // mostly no down time; otherwise 0.5..2.5 hours
      double h = 0.0;
      // 0..10
      int i = random.nextInt(11);
      if (i > 5) {
         // from 1..5
         h = 0.5 * (i - 5);
      }
      return h;
   }

   /**
    * Checks are sequential and each rereads the status, so one call can carry a block through
    * several states; at every stage about 10% of blocks stay where they are. A null block is
    * ignored.
    */
   public void updateExecutionStatus(ExecutionBlock eb) {
      if (eb == null) {
         return;
      }
      try {
         // About 90% of unscheduled blocks are queued.
         if (eb.getExecutionStatus().equals(ExecutionStatus.NOT_SCHEDULED) && random.nextDouble() < 0.9) {
            // queued 90% of the time
            eb.queue(null, null);    
         }
         if (eb.getExecutionStatus().equals(ExecutionStatus.QUEUED)) {
            // Of queued blocks, about 10% are queued again, 80% start executing and 10% are left
            // queued.
            double d = random.nextDouble();
            if (d < 0.1) {
               // queue again
               eb.queue(null, null);
            }
            else if (d < 0.9) {
               // move on
               eb.execute(null, null);
            }
         }
         // The flag passed to stop is false about 20% and true about 70% of the time; the status
         // it leads to is handled by the checks below.
         if (eb.getExecutionStatus().equals(ExecutionStatus.RUNNING)) {
            double d = random.nextDouble();
            if (d < 0.2) {
               eb.stop(false, null);
            }
            else if (d < 0.9) {
               eb.stop(true, null);
            }
         }
         // About 80% of blocks pending completion complete; 10% fail instead.
         if (eb.getExecutionStatus().equals(ExecutionStatus.PENDING_COMPLETION)) {
            double d = random.nextDouble();
            if (d < 0.1) {
               // every so often it fails anyway
               eb.fail("test");
            }
            else if (d < 0.9) {
               eb.complete();
            }
         }
         // About 80% of blocks pending failure fail; 10% complete instead.
         if (eb.getExecutionStatus().equals(ExecutionStatus.PENDING_FAILURE)) {
            double d = random.nextDouble();
            if (d < 0.1) {
               // every so often it completes anyway
               eb.complete();
            }
            else if (d < 0.9) {
               eb.fail("test");
            }
         }
      } catch (IllegalTransitionException ex) {
        // Transitions are only tried from the state just checked, so an illegal one is rethrown
        // unchecked.
        throw new RuntimeException("PROGRAMMER ERROR in ProjectBuilder.updateExecutionStatus(eb).", ex);
      }
   }   

   /*------------------------------------------------------------------------*
    * SCAN 
    *------------------------------------------------------------------------*/
   
   public void makeScansFor(NormalSchedBlock schedBlock) {
      // Subarray loops or a plain scan loop, each chosen half the time.
      makeScansFor(schedBlock, random.nextBoolean());  
   }

   public void makeScansFor(NormalSchedBlock schedBlock, boolean withSubarrays) {
      if (withSubarrays) {
         makeSubarrayScansFor(schedBlock);
      }
      else {
         scanBuilder.makeScansFor(schedBlock.getScanLoop());
      }
   }
   
   public void makeSubarrayScansFor(NormalSchedBlock schedBlock) {
      // The bound is redrawn on every test: the first test always passes, the second passes two
      // times in three, the third one time in three, so 1..3 subarray loops are made.
      for (int i = 1; i < random.nextInt(3) + 2; ++i) {
         SubarrayLoop loop = new SubarrayLoop();
         // Loop i uses three antennas named N, W and S followed by i.
         loop.setSubarrayAntennas(Arrays.asList("N"+i, "W"+i, "S"+i));
         scanBuilder.makeScansFor(loop);
         schedBlock.getScanLoop().add(loop);
      }
   }
   
   /**
    * Delegates to the scan builder for one scan in the block's top-level loop.
    */
   public Scan makeScanFor(NormalSchedBlock schedBlock) {
      return scanBuilder.makeScanFor(schedBlock.getScanLoop());
   }
   
   /*------------------------------------------------------------------------*
    * UTILITIES 
    *------------------------------------------------------------------------*/
  
   private static final String[] COMMENTS = {
      "I can't believe they approved my proposal.",
      "Life was easier before they invented computers.", 
      "Where do I find the headset for listening to my observation?",
      "How many channels can I get on these big dishes?", 
      "No comment.",
   };
   /**
    * Used only by setCommentToOperator.
    */
   private static final String[] COMMENTS_TO_OPER = {
      "Operator, well let's forget about this call.",
      "Operator, get me the police!", 
      "Hello, operator, give me number nine.",
      "Thank you for your time.  Oh, you've been so much more than kind.  You can keep the dime.",
      "Smooth operator.  Smooth operator.",
   };

   private void setComment(Project project) {
      // The hex seed in the comment lets the same random data be rebuilt.
      project.setComments(String.format("Generated by ProjectBuilder(0x%xL)", randomSeed));
   }
   
   private void setComment(ProgramBlock progBlock) {
      progBlock.setComments(makeComment());
   }
   
   private void setComment(SchedulingBlock schedBlock) {
      schedBlock.setComments(makeComment());
   }

   private String makeComment() {
      int size = COMMENTS.length;
      // With five comments the draw is 0..9: 0..4 pick a comment and 5..9 give null, so half the
      // blocks have no comment.
      int index = random.nextInt(2 * size);   // index ranges from 0..2*size-1 -- null if >= size
      return (index < size ? COMMENTS[index] : null);      
   }
   
   private void setCommentToOperator(NormalSchedBlock sb) {
      int size = COMMENTS_TO_OPER.length;
      // Same scheme as makeComment: half the time the operator comment is null.
      int index = random.nextInt(2 * size);   
      sb.setCommentsToOperator(index < size ? COMMENTS_TO_OPER[index] : null);      
   }
   
   private void setUdvs(Project project) {
      Map<String, String> udvs = project.getUserDefinedValues();
      // Zero to four pairs; a repeated key overwrites, leaving fewer entries.
      int count = random.nextInt(5);
      for (int i = 0; i < count; ++i) {
         udvs.put(makeUdvText(), makeUdvText());
      }
   }
   
   
   private void setUdvs(ProgramBlock progBlock) {
      Map<String, String> udvs = progBlock.getUserDefinedValues();
      int count = random.nextInt(5);
      for (int i = 0; i < count; ++i) {
         udvs.put(makeUdvText(), makeUdvText());
      }
   }
   
   
   private void setUdvs(SchedulingBlock schedBlock) {
      Map<String, String> udvs = schedBlock.getUserDefinedValues();
      int count = random.nextInt(5);
      for (int i = 0; i < count; ++i) {
         udvs.put(makeUdvText(), makeUdvText());
      }
   }   
   
   private void setUdvs(ExecutionBlock execBlock) {
      Map<String, String> udvs = execBlock.getUserDefinedValues();
      int count = random.nextInt(5);
      for (int i = 0; i < count; ++i) {
         udvs.put(makeUdvText(), makeUdvText());
      }
   }

   private String makeUdvText() {
      StringBuilder srcName = new StringBuilder();
      // Three to five lowercase letters.
      int numChars = random.nextInt(3) + 3;     // 3..5  -- kept short for ease
      for (int i = 0; i < numChars; ++i) {
         srcName.append((char)('a' + random.nextInt('z'-'a')));
      }
      return srcName.toString();
   }
   
   /**
    * Same scheme as makeUdvText, used for project, proposal and block codes.
    */
   private String makeCode() {
      StringBuilder srcName = new StringBuilder();
      int numChars = random.nextInt(3) + 3;     // 3..5  -- kept short for ease
      for (int i = 0; i < numChars; ++i) {
         srcName.append((char)('a' + random.nextInt('z'-'a')));
      }
      return srcName.toString();
   }

   private TimeOfDay makeTimeOfDay() {
      TimeOfDay tod = new TimeOfDay();
      
      // Seconds from 0 to one less than the length of the day, in whole seconds.
      int seconds = random.nextInt(tod.getLengthOfDay().toUnits(TimeUnits.SECOND).intValue());
      tod.set(new BigDecimal(seconds));

      return tod;
   }
   
   private TimeOfDayInterval makeTimeOfDayInterval() {
      // Start and end are drawn independently, so the end can fall before the start.
      return new TimeOfDayInterval(makeTimeOfDay(), makeTimeOfDay());
   }
   
   /**
    * Builds the start from a random date in 1950..2004 unless one is given, and the end in
    * 2006..2105; days stay at 1..27 so every month accepts them.
    */
   private TimeInterval makeTimeInterval(Date startTime) {
      Calendar cal = Calendar.getInstance();
      Date from;
      if (startTime == null) {
         // from 1950 - 2004
         int year = 1950 + random.nextInt(55);
         int month = random.nextInt(12); // 0 ..11
         // day kept at 1..27 so it is valid in every month
         int day = 1 + random.nextInt( 27);
         // set() leaves the millisecond field untouched, so both dates keep the current time's
         // milliseconds.
         cal.set(year, month, day, random.nextInt(24), random.nextInt(60),random.nextInt(60));
         from = cal.getTime();
      }else 
          from = startTime;
      // to is 2006 - 2105
      int year = 2006 + random.nextInt(100);
      int month = random.nextInt(12); // 0 ..11
      int day = 1 + random.nextInt( 27);
      cal.set(year, month, day, random.nextInt(24), random.nextInt(60),random.nextInt(60));
      

      // The end is also kept in a field, overwritten by each call.
      timeIntervalEnd = cal.getTime();
      return new TimeInterval( from, timeIntervalEnd );
      
   }
   
   public long getRandomSeed() {
      return this.randomSeed;
   }
   
   /**
    * MILLION is used to build the approval ids in makeExecutionBlock.
    */
   private static final int THOUSAND                           = 1000; 
   private static final int MILLION                            = THOUSAND * THOUSAND; 
    
 
   /**
    * Ids stay unset until setIdentifiers(true); each id counter is per builder instance.
    */
   private boolean setId = false;
   private Long nextProjectId = 1L;
   private Long nextProgBlockId = 1L;
   private Long nextSchedBlockId = 1L;

   /**
    * Affects only blocks filled after the call; the counters are not reset.
    */
   public void setIdentifiers(boolean setIds) {
      this.setId = setIds;
   }
   
   /**
    * Holds the end date from the most recent makeTimeInterval call.
    */
   private Date timeIntervalEnd = null;
   
   /**
    * Uses no randomness: one program block accepting any configuration with 200m allocated,
    * holding one dynamic scheduling block with the given LST interval, four authorized executions
    * and the given preferred dates.
    */
   public Project generateStaticProject(TimeOfDayInterval todInterval, TimeInterval preferredDateRange, String sbName) throws IllegalTransitionException {
       
       Project project = new Project();
       
       
       //Setup the base project with default values
       project.setTest(false);
       project.setProjectCode("project code");
       project.setProposalCode("proposal code");
       
       //Work with only one program block
       ProgramBlock pb = new ProgramBlock();
       
       // A one-entry list holding only ANY.
       List<TelescopeConfiguration> any = new ArrayList<TelescopeConfiguration>(1);
       any.add(TelescopeConfiguration.ANY);
       pb.setAcceptableConfigurations(any);
       project.addProgramBlock(pb);

       pb.setTimeAllocated(TimeDuration.parse("200m"));

       List<TimeOfDayInterval> startTimeIntervalList = new ArrayList<TimeOfDayInterval>();
       startTimeIntervalList.add(todInterval);
       // Four is the number of authorized executions the block is given.
       SchedulingBlock sb = createDynamicSchedulingBlock(sbName, startTimeIntervalList, 4);      

       sb.setPreferredDateRange(preferredDateRange);

       // Added after it is configured; the project has no other blocks.
       pb.addSchedulingBlock(sb);

       
       return project;
     
   }
   
   
   
   /**
    * Sets name, authorized count, DYNAMIC type and the given LST list as passed, then sets wind
    * and phase limits to the class constants in m/s and degrees.
    */
   private SchedulingBlock createDynamicSchedulingBlock(String sbName, List<TimeOfDayInterval> startTimeIntervalList, int numberOfExecutionBlocks) throws  IllegalTransitionException {
 
       NormalSchedBlock sb = new NormalSchedBlock();
       sb.setName(sbName);
       sb.setAuthorizedCount(numberOfExecutionBlocks);
       
       sb.setType(SchedulingType.DYNAMIC);
       
       sb.setLstStartRanges(startTimeIntervalList);
       
       // Add environmental constraints
       sb.getEnvironmentalConstraints().getMaxAllowableWindSpeed().set(EnvironmentalConstraints.MAX_WIND, LinearVelocityUnits.METERS_PER_SECOND);
       sb.getEnvironmentalConstraints().getMaxAllowableApi().set(EnvironmentalConstraints.MAX_PHASE,     ArcUnits.DEGREE);

       return sb; 
   }


}
