/*
 * Drives a bike from a pretrained neural network instead of player input. The constructor loads
 * the serialized network, turns learning off and swaps its input and output synapses for direct
 * ones, so one pattern can be pushed in and read back within a single update. Each update, unless
 * stopped, gathers 29 values about the track ahead and the bike's motion, scales them into 0 to 1
 * with the min and max tables, and runs one forward step. The outputs are then fed to throttle,
 * both brakes and lean before the superclass update runs. StopAI and StartAI events switch this on
 * and off.
 */
package com.ralriren.msm.components;

import com.jme.math.Vector2f;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.track.Track1D;
import com.ralriren.utils.math.Matrix4d;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.logging.Logger;

import org.joone.engine.DirectSynapse;
import org.joone.engine.Layer;
import org.joone.engine.Pattern;
import org.joone.net.NeuralNet;

public class NNBikeControlComponent extends BikeControlComponent {
  private static Logger logger = Logger.getLogger(NNBikeControlComponent.class.getCanonicalName());

  protected Track1D track;
  protected NeuralNet net;

  protected Pattern iPattern;
  protected Pattern oPattern;

  protected double[] iArr;
  protected double[] oArr;

  protected DirectSynapse netIn;
  protected DirectSynapse netOut;

  /**
   * Gives 20 height samples 2 units apart. The 20 must match the i < 20 split in normalize and the
   * 29-input check, and iArr is sized 20 + 9 from it.
   */
  protected int numberOfTrackHeightsToRecord = 20;
  protected double trackHeightStep = 2;

  public NNBikeControlComponent(String name, Track1D track, BikeGameObject bike, SpecialAbilityComponent specialAbilityComponent) {
    super(name, bike, Difficulty.Simulation, specialAbilityComponent);

    this.track = track;
    iArr = new double[numberOfTrackHeightsToRecord + 9];
    oArr = new double[4];
    iPattern = new Pattern();
    oPattern = new Pattern();

    net = null;
    // A load failure of either kind is rethrown as MsmGameStateException, so construction stops
    // when the network cannot be read.
    URL playerNetResource = ResourceManager.findUrl("trained5", new String[] { "neuralNets" }, new String[] { "snet" });
    try {
      ObjectInputStream is = new ObjectInputStream(playerNetResource.openStream());
      net = (NeuralNet) is.readObject();
      is.close();
    } catch (IOException ex) {
      throw new MsmGameStateException("Could not load NN due to " + ex);
    } catch (ClassNotFoundException ex) {
      throw new MsmGameStateException("Could not load NN due to " + ex);
    }
    net.getMonitor().setLearning(false);
    net.getTeacher().setEnabled(false);

    Layer inputLayer = net.getInputLayer();
    // Existing synapses are removed so the direct synapses are the only path into and out of the
    // net.
    inputLayer.removeAllInputs();
    netIn = new DirectSynapse();
    inputLayer.addInputSynapse(netIn);

    Layer outputLayer = net.getOutputLayer();
    outputLayer.removeAllOutputs();
    netOut = new DirectSynapse();
    outputLayer.addOutputSynapse(netOut);

    // Paired with singleStepForward in processAI, so each forward pass is driven from the update
    // call.
    net.getMonitor().setSingleThreadMode(true);
  }

  protected boolean stoppedAI = false;

  /**
   * Upper and lower bounds used by normalize. Input i below 20 reads entry i and every later input
   * reads entry i + 10, so the entries do not line up one-to-one with inputs.
   */
  private double[] max = new double[] { 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8,
      5.522353124, 5.518338944, 5.51406172, 5.523613872, 5.521829244, 5.521691857, 5.518888738, 5.524361599, 5.524855735, 5.523236632,
      9.506864636, 5.489831432, 1.73373867, 115.0705493, 0.999975276, 119.9998964, 0.5, 0.19999999, 1.5499988, 1.0, 1.0, 1.0, 0.4 };
  private double[] min = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.40157122,
      -0.626011646, -2.122977018, -117.4406088, -0.999990391, -119.9520127, -0.5, -0.19999999, 0, -1, -1, -1, -0.4 };

  protected void processAI(double seconds) {
    int inputIndex = 0;
    if (stoppedAI || net == null) {
      return;
    }
    Vector3d p = bike.getBikeParticleSystem().getRearWheel().getWheelCenter().getPosition();

    // Needs 42 units of track ahead of the rear wheel; on a track 500 long, no new control values
    // are sent once p.x reaches 458.
    if (p.x + numberOfTrackHeightsToRecord * trackHeightStep + trackHeightStep >= track.getActualLength()) {
      return;
    }

    // height differences between successive track samples ahead of the rear wheel
    double height = track.getInterpolatedHeightAt(p.x);
    // With p.x at 10, the samples lie at 12, 14, up to 50, and the first value is the height at 12
    // minus the height at 10.
    double xLocation = p.x;
    xLocation += trackHeightStep;
    for (int i = 0; i < numberOfTrackHeightsToRecord; i++) {
      double heightAt = track.getInterpolatedHeightAt(xLocation);
      xLocation += trackHeightStep;
      iArr[inputIndex++] = heightAt - height;
      height = heightAt;
    }
    // read current y position
    iArr[inputIndex++] = p.y;

    // get posVelocity
    Vector3d oldP = bike.getBikeParticleSystem().getRearWheel().getWheelCenter().getOldPosition();
    // Position change since the previous step, scaled by 100 but not divided by the step time.
    iArr[inputIndex++] = 100 * (p.x - oldP.x);
    iArr[inputIndex++] = 100 * (p.y - oldP.y);

    // read ang velocity
    iArr[inputIndex++] = bike.getBikeParticleSystem().getRearWheel().getAngularVelocity(seconds);

    Matrix4d frame = bike.getBikeParticleSystem().getFrame().getCoordinateFrame();
    frameForward.set(frame.m10, frame.m11, 0);
    frameForward.normalizeLocal();
    double ny = frameForward.dot(Vector3d.UNIT_Y);
    // vertical component of the frame's direction
    iArr[inputIndex++] = ny;
    // Dividing by the step time turns the per-step turn from getAngularVelocity into a rate per
    // second.
    iArr[inputIndex++] = 1 / seconds
        * getAngularVelocity(frame, bike.getBikeParticleSystem().getFrame().getPreviousCoordinateFrame());

    // two inputs that are always zero
    iArr[inputIndex++] = 0;
    iArr[inputIndex++] = 0;
    // read time airborne;
    iArr[inputIndex++] = bike.getBikeParticleSystem().getAirborneForTime();

    // 29 equals 20 + 9, the length of iArr.
    if (inputIndex != 29) {
      System.out.println("Index is only " + inputIndex + " in NNBikeControlComponent");
    }
    // Example: a height difference of 0.2, with bounds 0 and 0.8, scales to 0.25. A y of 1.0 uses
    // entry 30 and gives (1.0 - 0.40157122) / (9.506864636 - 0.40157122), about 0.066.
    normalize(iArr, min, max);

    iPattern.setArray(iArr);
    iPattern.setCount(1);

    netIn.fwdPut(iPattern);

    net.singleStepForward(null);

    // The pattern returned by the output synapse replaces the earlier one, and oArr now points at
    // its array.
    oPattern = netOut.fwdGet();

    oArr = oPattern.getArray();
    // Throttle output is capped at 0.7, with no lower cap.
    if (oArr[0] > 0.7) {
      oArr[0] = 0.7;
    }

    getThrottleComponent().throttling((float) oArr[0]);
    // One output drives both brakes equally.
    getFrontBrakeComponent().braking((float) oArr[1]);
    getRearBrakeComponent().braking((float) oArr[1]);

    // The second set keeps the x lean from the third output and sets the y lean to -0.5, so the
    // fourth output does not reach setLean.
    leanVector.set((float) oArr[2] - 0.5f, (float) oArr[3] * 0.4f - 0.2f);
    leanVector.set(leanVector.x, -0.5f);
    getLeaningComponent().setLean(leanVector);
  }

  /**
   * Maps each value in place to (value - min) / (max - min) and clamps it to the range 0 to 1.
   */
  private void normalize(double[] iArr2, double[] min2, double[] max2) {
    int minMaxindex;
    double minMaxSpread;
    double originalValue;
    for (int i = 0; i < iArr2.length; i++) {
      if (i < 20) {
        minMaxindex = i;
      } else {
        minMaxindex = i + 10;
      }
      minMaxSpread = max2[minMaxindex] - min2[minMaxindex];
      originalValue = iArr2[i];
      originalValue -= min2[minMaxindex];
      originalValue /= minMaxSpread;
      iArr2[i] = originalValue;
      if (iArr2[i] < 0) {
        iArr2[i] = 0;
      }
      if (iArr2[i] > 1) {
        iArr2[i] = 1;
      }
    }

  }

  private Vector2f leanVector = new Vector2f();
  private Vector2f speedVector = new Vector2f();

  @Override
  protected void attachComponents() {
    super.attachComponents();
    eventManager.registerListener(raceStartedEvent, this);
    eventManager.registerListener(finishedEvent, this);
    eventManager.registerListener(stopEvent, this);
    eventManager.registerListener(startEvent, this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  protected void componentUpdate(float tpf) {
    // Control values are set before the superclass update runs in the same frame.
    processAI(tpf);

    super.componentUpdate(tpf);
  }

  protected String raceStartedEvent = "RaceStarted";
  protected String finishedEvent = "PassedFinishline";

  protected String stopEvent = "StopAI";
  protected String startEvent = "StartAI";

  @Override
  public void handleEvent(ReceivedEvent event) {
    // Only the stop and start names change state here; every event, these included, is then passed
    // to the superclass.
    if (stopEvent.equals(event.getName())) {
      stoppedAI = true;
    } else if (startEvent.equals(event.getName())) {
      stoppedAI = false;
    }
    super.handleEvent(event);
  }

  private Vector3d yAxis = new Vector3d();
  private Vector3d yAxisPrev = new Vector3d();
  private Vector3d dir = new Vector3d();
  private Vector3d tmpOmega = new Vector3d();

  /**
   * Treats entries m10 and m11 of each frame as an xy direction. The length of their difference is
   * the turn over one step, about θ for unit axes turned by a small θ, and the sign of the cross
   * product's z is negative for a counter-clockwise turn from previous to current. The vectors
   * used are shared scratch fields.
   */
  public double getAngularVelocity(Matrix4d coordinateFrame, Matrix4d coordinateFrame2) {
    yAxis.set(coordinateFrame.m10, coordinateFrame.m11, 0);
    yAxisPrev.set(coordinateFrame2.m10, coordinateFrame2.m11, 0);

    yAxis.subtract(yAxisPrev, tmpOmega);
    yAxis.cross(yAxisPrev, dir);
    return Math.signum(dir.z) * tmpOmega.length();
  }

  public boolean isStoppedAI() {
    return stoppedAI;
  }

  public void setStoppedAI(boolean stoppedAI) {
    this.stoppedAI = stoppedAI;
  }

  /**
   * Scratch vector reused by processAI on each update.
   */
  private Vector3d frameForward = new Vector3d();

}
