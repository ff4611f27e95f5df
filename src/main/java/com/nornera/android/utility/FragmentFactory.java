/*
 * Builds an ActivityFragment from an activity and an argument Bundle; because it is Serializable,
 * a factory can itself be stored in a Bundle.
 */
package com.nornera.android.utility;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.ActivityFragment;

import java.io.Serializable;

public interface FragmentFactory extends Serializable
{
    ActivityFragment createFragment(Activity activity, Bundle args);
}
