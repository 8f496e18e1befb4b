// Stand-in for the ad SDK's initialization result.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
