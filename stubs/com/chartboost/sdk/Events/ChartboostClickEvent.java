// Plain stand-in for the Chartboost SDK's banner click event: not the real SDK.
package com.chartboost.sdk.Events;

public class ChartboostClickEvent {
}
