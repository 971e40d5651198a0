package app.ui;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * Adds no members; it only marks a type as NetworkExtras.
 */
@Deprecated
public abstract interface AdNetworkExtras
  extends NetworkExtras
{}
