package fxdata;

/**
 * Timeline range (seconds) of a 3D effect and whether its render node has been built yet.
 */
public class FxTimeRange {
    public float gVideoStartTime;
    public float gVideoEndTime;
    public boolean initFinished;
}
