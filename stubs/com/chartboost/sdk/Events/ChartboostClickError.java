// Plain stand-in for the Chartboost SDK's banner click error: not the real SDK.
package com.chartboost.sdk.Events;

public class ChartboostClickError {
}
