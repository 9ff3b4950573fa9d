package dev.quaberex.quaberex;

import unnamed.HostActivity;

/**
 * Trivial {@link HostActivity} implementation.
 */
public final class MainActivity extends HostActivity {}
