package com.google.android.gms.ads;

import c1.c_2;

/**
 * A plain stand-in for the ad SDK's banner listener (see c1.c_2 for the events).
 */
public abstract class AdListener extends c_2 {
}
