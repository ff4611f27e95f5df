/*
 * An empty type with no methods, so implementing it only tags a class.
 */
package com.nornera.android.utility;

public interface MarkerInterface
{

}
