// Plain stand-in for the AdColony SDK's user metadata: not the real SDK.
package com.adcolony.sdk;

public class AdColonyUserMetadata {
}
