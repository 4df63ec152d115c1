/*
 * Runs a network speed test as a queue of stages: setup, ping, download and upload. The stages
 * report back through the listener methods here while a TestState machine tracks progress. perform
 * builds the queue, starts the setup stage and sets the state to PING_RUNNING. Each later callback
 * steps the state, records connection or generation changes into the shared result, and starts the
 * next stage. When the queue is empty the state becomes JUST_COMPLETED, the listener is told, and
 * finish and the registered tasks run. A static cancel flag halts advancing and makes the next
 * update clear the queue.
 */
package com.raltatia.datacollection.measurements.speed;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.fields.NetworkGenerations;
import com.raltatia.datacollection.fields.NetworkGenerations.Generation;
import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.measurements.speed.MeasurementTask.TestStageListener;
import com.raltatia.datacollection.measurements.speed.MeasurementTask.TestStageType;
import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult.PeakType;
import com.raltatia.datacollection.measurements.speed.ping.PingTest;
import com.raltatia.datacollection.measurements.upload.ResultBuffer;
import com.raltatia.datacollection.measurements.upload.UploadTask;
import com.raltatia.datacollection.connectivity.NetworkConnectionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the stage listener for its own queue, so every stage reports into one state machine
 * and one result object.
 */
public final class SpeedTestMeasurement extends BaseMeasurement implements TestStageListener, ResultMeasurement {
   /**
    * Static, so cancel() affects a run in any instance. perform clears it at the start of each
    * run, and advance, onUpdate and the end of the run check it.
    */
   private static boolean cancelled = false;
   static final long TRANSFER_STAGE_MILLIS = 5000L;
   /**
    * Extra steps that runSteps executes in list order after the test finishes.
    */
   public final List<TestTask> tasks = new CopyOnWriteArrayList<>();
   /**
    * Pending stages, taken from the front; addStage makes this instance each stage's owner.
    */
   private ArrayList<MeasurementTask> stages = new ArrayList<>();
   /**
    * Volatile because onUpdate reads it without holding the lock that the other callbacks take.
    */
   private volatile TestState state;
   private StateListener listener;
   private ConfigManager config;
   private final NetworkConnectionInfo connectionInfo;
   private SpeedMeasurementResult reliability;
   private int manualPingCount;
   private int pingCount;
   private int manualDownloadCount;
   private int downloadCount;
   private int pingInterval;
   private int uploadSize;


   public SpeedTestMeasurement(ConfigManager config, StateListener listener, NetworkConnectionInfo connectionInfo) {
      this.state = TestState.NOT_STARTED;
      // A no-op listener is kept when null is passed, so callers may omit one.
      this.listener = (StateListener)(new StateListener() {
         @Override
         public final void onStateChanged(SpeedMeasurementResult result, TestState state) {}
      });
      this.config = config;
      if(listener != null) {
         this.listener = listener;
      }

      this.connectionInfo = connectionInfo;
      // Records the connection and network type at construction, so updateReliability can spot a
      // change; startMeasurement takes a fresh copy before each run.
      this.reliability = new SpeedMeasurementResult(this.connectionInfo.getActiveNetworkType(), this.connectionInfo.getNetworkType());
      // These counts, the interval and the size are read once here, while testId and the stage
      // list are read again in each perform.
      this.manualPingCount = this.config.settings.getManualPingCount();
      this.pingCount = this.config.settings.getPingCount();
      this.manualDownloadCount = this.config.settings.getManualDownloadCount();
      this.downloadCount = this.config.settings.getDownloadCount();
      this.pingInterval = this.config.settings.getPingInterval();
      this.uploadSize = this.config.settings.getUploadSize();
   }

   public SpeedTestMeasurement() {
      this(ConfigManager.getInstance(), (StateListener)null, new NetworkConnectionInfo(AppContext.context, TelephonyHolderHost.InstanceHolder.provider));
   }

   /**
    * Only sets the shared flag and stops no stage directly; the queue is cleared on the next
    * onUpdate.
    */
   public static void cancel() {
      cancelled = true;
   }

   private void addStage(MeasurementTask stage) {
      stage.owner = this;
      this.stages.add(stage);
   }

   @Override
   public final synchronized void onStageFinished(SpeedMeasurementResult result) {
      // Steps the state once and skips a preparing state, so this report never carries one. It
      // then steps again, so the state is past the finished stage when the next callback arrives.
      this.state = this.state.next();
      // preparing states are passed straight through
      if(this.state == TestState.DL_PREPARING || this.state == TestState.UL_PREPARING) {
         this.state = this.state.next();
      }

      this.notifyListener(result);
      this.state = this.state.next();
   }

   @Override
   public final synchronized void advance(SpeedMeasurementResult result) {
      // Once cancelled this does nothing, leaving the state and the queue as they are.
      if(!cancelled) {
         this.state = this.state.next();
         // A download state reached here means the download stage is over, so the state jumps
         // straight to upload preparation.
         if(this.state == TestState.DL_STARTED || this.state == TestState.DL_RUNNING) {
            this.state = TestState.UL_PREPARING;
         }

         if(this.state != TestState.ALREADY_COMPLETED) {
            // Before the download, changes are recorded against latency and then download; before
            // the upload, against download and then upload. The first call stores the current
            // types, so the second records only a change that happens between the two reads.
            if(this.state == TestState.DL_PREPARING) {
               this.updateReliability(PeakType.LATENCY);
               this.updateReliability(PeakType.DOWNLOAD);
            } else if(this.state == TestState.UL_PREPARING) {
               this.updateReliability(PeakType.DOWNLOAD);
               this.updateReliability(PeakType.UPLOAD);
            }

            if(!this.stages.isEmpty()) {
               // The next stage starts with the same result object, so all stages write into one
               // result.
               this.stages.remove(0).start(result);
               this.notifyListener(result);
            } else {
               if(this.state != TestState.ALREADY_COMPLETED) {
                  this.state = TestState.JUST_COMPLETED;
               }

               // Records a change that happened during the upload before the final report.
               this.updateReliability(PeakType.UPLOAD);
               this.notifyListener(result);
               // Checked again because the flag may be set while the listener runs.
               if(!cancelled) {
                  this.finishTest();
               }
            }

         }
      }
   }

   @Override
   public final void onUpdate(SpeedMeasurementResult result) {
      // Cancellation takes effect here: the queue is emptied and the state returns to NOT_STARTED.
      if(cancelled) {
         this.reset();
      } else {
         // Progress that arrives after completion is not forwarded.
         if(this.state != TestState.JUST_COMPLETED) {
            this.notifyListener(result);
         }

      }
   }

   @Override
   public final synchronized void onStop(SpeedMeasurementResult result) {
      // Marks the current enum constant, which every instance shares.
      this.state.consumed = true;
      switch(this.state) {
      case PING_RUNNING:
         // Without a latency the test can't go on: it ends here, and the listener is told so.
         this.notifyListener(result);
         this.state = TestState.JUST_COMPLETED;
         this.notifyListener(result);
         this.finishTest();
         this.reset();
         return;
      default:
         // Any other stopped stage is reported and then treated as finished, so the test moves on
         // to the next stage.
         this.notifyListener(result);
         this.advance(result);
      }
   }

   private void notifyListener(SpeedMeasurementResult result) {
      StateListener currentListener = this.listener;
      if(currentListener != null) {
         currentListener.onStateChanged(result, this.state);
      }

   }

   /**
    * Drops the remaining stages but keeps the result, so getResult still returns the last run's
    * data.
    */
   private void reset() {
      this.stages.clear();
      this.state = TestState.NOT_STARTED;
   }

   private void finishTest() {
      // BaseMeasurement's finish runs before the extra tasks.
      this.finish();
      this.runSteps();
   }

   @Override
   public final ContentValuesSource getResult() {
      // Returns the object the stages wrote into during the latest run; each perform replaces it.
      return this.reliability;
   }

   @Override
   public final MeasurementType getType() {
      return MeasurementType.SPEED;
   }

   // records a connection or generation change seen before the given test type
   private void updateReliability(PeakType type) {
      // Example: the stored and current connection types are both 0, and the network type moves
      // from a 3G to a 4G generation. Code 6 is recorded against the given type, and the stored
      // network type is updated, so the next call records nothing unless it changes again.
      int connectionType = this.connectionInfo.getActiveNetworkType();
      int networkType = this.connectionInfo.getNetworkType();
      // A connection type change takes precedence and generations are not examined: code 9 if the
      // new type is 1, otherwise 13.
      if(this.reliability.networkConnectionType != connectionType) {
         if(connectionType == 1) {
            this.reliability.recordPeak(9, type);
         } else {
            this.reliability.recordPeak(13, type);
         }

         this.reliability.networkConnectionType = connectionType;
      } else {
         boolean networkTypeChanged;
         if(this.reliability.networkType != networkType) {
            networkTypeChanged = true;
         } else {
            networkTypeChanged = false;
         }

         // Generation changes count only when the connection type is 0. From 2G the codes are 2 to
         // 2G, 5 to 3G or 3.5G, 7 to 4G and 8 otherwise. From 3G or 3.5G they are 10, 3, 6 and 8.
         // From 4G they are 12, 11, none and 8. A move from any other generation records nothing.
         if(networkTypeChanged && connectionType == 0) {
            Generation previous = NetworkGenerations.getGeneration(this.reliability.networkType);
            Generation current = NetworkGenerations.getGeneration(networkType);
            if(previous == Generation.TWO_G) {
               if(current == Generation.TWO_G) {
                  this.reliability.recordPeak(2, type);
               } else if(current != Generation.THREE_G && current != Generation.THREE_POINT5_G) {
                  if(current == Generation.FOUR_G) {
                     this.reliability.recordPeak(7, type);
                  } else {
                     this.reliability.recordPeak(8, type);
                  }
               } else {
                  this.reliability.recordPeak(5, type);
               }
            } else if(previous != Generation.THREE_G && previous != Generation.THREE_POINT5_G) {
               if(previous == Generation.FOUR_G) {
                  if(current == Generation.TWO_G) {
                     this.reliability.recordPeak(12, type);
                  } else if(current != Generation.THREE_G && current != Generation.THREE_POINT5_G) {
                     if(current == Generation.FOUR_G) {
                        // 4G to 4G is no generation change, so no peak is recorded.
                     } else {
                        this.reliability.recordPeak(8, type);
                     }
                  } else {
                     this.reliability.recordPeak(11, type);
                  }
               } else {
                  // A change from any other generation records no peak.
               }
            } else if(current == Generation.TWO_G) {
               this.reliability.recordPeak(10, type);
            } else if(current != Generation.THREE_G && current != Generation.THREE_POINT5_G) {
               if(current == Generation.FOUR_G) {
                  this.reliability.recordPeak(6, type);
               } else {
                  this.reliability.recordPeak(8, type);
               }
            } else {
               this.reliability.recordPeak(3, type);
            }
         }

         this.reliability.networkConnectionType = connectionType;
      }

      // Stored in every branch, so each change is recorded only once.
      this.reliability.networkType = networkType;
   }

   private void runSteps() {
      // The copy-on-write list's iterator walks a snapshot, so tasks added while steps run wait
      // for the next finish.
      Iterator<TestTask> iterator = this.tasks.iterator();

      while(iterator.hasNext()) {
         iterator.next().execute();
      }

   }

   @Override
   public final void perform(MeasurementRequest request) {
      // Clears a cancel left over from an earlier run before anything starts.
      cancelled = false;
      TestState.resetAll();
      this.state = TestState.NOT_STARTED;
      boolean automatic;
      // Any source other than "manual" uses the automatic counts.
      if(!request.source.equals("manual")) {
         automatic = true;
      } else {
         automatic = false;
      }

      int pings;
      if(automatic) {
         pings = this.pingCount;
      } else {
         pings = this.manualPingCount;
      }

      int downloads;
      if(automatic) {
         downloads = this.downloadCount;
      } else {
         downloads = this.manualDownloadCount;
      }

      int testId = this.config.settings.getTestId();
      // Only the number of standard stages reaches TestSetup.
      int stageCount = this.config.getStages(TestStageType.STANDARD).size();
      TestSetup setup = new TestSetup(testId, stageCount, this.config);
      this.addStage((MeasurementTask)setup);
      MeasurementTask pingTest = new PingTest(pings, this.pingInterval, this.config);
      this.addStage(pingTest);
      // Each transfer stage runs for TRANSFER_STAGE_MILLIS on as many connections as the config
      // gives downloads.
      this.addStage(new DownloadTask(TRANSFER_STAGE_MILLIS, downloads, this.config));
      ResultBuffer buffer = new ResultBuffer();
      UploadTask uploadTask = new UploadTask(TRANSFER_STAGE_MILLIS, downloads, this.config, buffer);
      this.addStage((MeasurementTask)uploadTask);
      // A fresh result is taken just before the first stage starts, so changes are measured from
      // this run's starting network.
      this.reliability = new SpeedMeasurementResult(this.connectionInfo.getActiveNetworkType(), this.connectionInfo.getNetworkType());
      // Only setup starts here; the other three stages start from advance as earlier ones
      // complete.
      this.stages.remove(0).start(this.reliability);
      this.state = TestState.PING_RUNNING;
   }

   @Override
   public final int getTimeout() {
      // A fixed value that does not depend on the counts or the stage duration.
      return 20000;
   }

}
