package com.google.android.gms.ads.initialization;

/**
 * A plain stand-in for the ad SDK's initialization status, handed to the completion listener.
 */
public class InitializationStatus {
}
