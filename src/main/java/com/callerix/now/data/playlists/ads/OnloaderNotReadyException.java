/*
 * Unchecked error thrown when the onloader controller is used before initialisation.
 */
package com.callerix.now.data.playlists.ads;

public class OnloaderNotReadyException extends RuntimeException
{
	public OnloaderNotReadyException()
	{
		super("Onloader Queue Controller is not ready! Call init before using this method.");
	}
}
