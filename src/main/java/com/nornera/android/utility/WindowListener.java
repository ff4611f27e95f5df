/*
 * Receives each SampleWindow that WindowDetector closes on a state change.
 */
package com.nornera.android.utility;

public interface WindowListener
{
    void onWindowClosed(SampleWindow window);
}
