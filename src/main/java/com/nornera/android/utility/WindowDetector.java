/*
 * Splits a stream of magnitudes into windows with a three-state hysteresis machine: update
 * subtracts gravity (9.81) and adds each offset to the open SampleWindow while it stays in the
 * current state's band. A state change closes the window, hands it to the listener and clears it,
 * so the next sample opens a new one; addPoint and addFieldStrength feed whichever window is open.
 */
package com.nornera.android.utility;

public class WindowDetector
{
    public enum State
    {
        POSITIVE, NEUTRAL, NEGATIVE
    }

    private final WindowListener listener;

    private State state;

    private SampleWindow window;

    private double gravity;

    /**
     * With these values POSITIVE is entered at offset >= 1.4 and left below 0.8, NEGATIVE entered
     * at <= -1.4 and left above -0.8, so small wobbles don't flip the state.
     */
    private double threshold = 1.1, hysteresis = 0.3;

    public WindowDetector(WindowListener listener)
    {
        this.listener = listener;
        this.gravity = 9.81;
        this.state = State.NEUTRAL;
        this.window = null;
    }

    public double getGravity()
    {
        return gravity;
    }

    private void switchState(State newState)
    {
        // With no listener the window is simply dropped without any notification.
        if (window != null && listener != null)
        {
            window.onRecycle();
            listener.onWindowClosed(window);
        }
        window = null;
        state = newState;
    }

    private void accumulate(double timestamp, double value)
    {
        if (window == null)
        {
            // Seed is 0 for an offset strictly inside (-1.4, 1.4), giving a neutral window whose
            // extremum never moves; otherwise the first offset becomes the extremum, e.g. 1.69
            // starts a rising window.
            final double seed = (-threshold - hysteresis < value && value < threshold + hysteresis) ? 0 : value;
            window = SampleWindow.obtain(seed);
        }
        window.accumulate(timestamp, value);
    }

    public void update(double timestamp, double value)
    {
        final double offset = value - gravity;

        switch (state)
        {
            case POSITIVE:
                if (offset < threshold - hysteresis)
                {
                    switchState(State.NEUTRAL);
                    // Re-running update on the same raw value puts the triggering sample into the
                    // next window; e.g. offset 0.5 in POSITIVE closes the window and NEUTRAL opens
                    // a new one with it, while offset -2 reaches NEGATIVE through two such steps.
                    update(timestamp, value);
                }
                else
                {
                    accumulate(timestamp, offset);
                }
                break;
            case NEUTRAL:
                if (offset <= -threshold - hysteresis)
                {
                    switchState(State.NEGATIVE);
                    update(timestamp, value);
                }
                else if (offset >= threshold + hysteresis)
                {
                    switchState(State.POSITIVE);
                    update(timestamp, value);
                }
                else
                {
                    accumulate(timestamp, offset);
                }
                break;
            case NEGATIVE:
                if (offset > -threshold + hysteresis)
                {
                    switchState(State.NEUTRAL);
                    update(timestamp, value);
                }
                else
                {
                    accumulate(timestamp, offset);
                }
                break;
        }
    }

    public void addPoint(double x, double y)
    {
        // Points and field strengths are ignored until update has opened a window.
        if (window != null)
        {
            window.addPoint(x, y);
        }
    }

    public void addFieldStrength(double strength)
    {
        if (window != null)
        {
            window.addFieldStrength(strength);
        }
    }
}
