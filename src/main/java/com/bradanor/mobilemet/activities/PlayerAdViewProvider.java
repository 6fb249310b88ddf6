/*
 * Supplies media3 with the container for ad overlays by asking the held PlayerActivity on every
 * call, so nothing is cached here.
 */
package com.bradanor.mobilemet.activities;

import android.view.ViewGroup;

import androidx.media3.common.AdViewProvider;

/** Implements the {@link AdViewProvider} interface by delegating to the player activity. */
public final class PlayerAdViewProvider
	implements AdViewProvider
{
	private final PlayerActivity player;

	public PlayerAdViewProvider( final PlayerActivity p )
	{
		player = p;
	}

	@Override
	public ViewGroup getAdViewGroup()
	{
		return player.getAdViewGroup();
	}
}
