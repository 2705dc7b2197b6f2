// Plain stand-in for the Chartboost SDK's banner show event: not the real SDK.
package com.chartboost.sdk.Events;

public class ChartboostShowEvent {
}
