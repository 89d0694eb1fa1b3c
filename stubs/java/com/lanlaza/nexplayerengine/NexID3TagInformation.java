// Stand-in for the NexPlayer SDK timed ID3 tag (proprietary, not served); only named by a callback.
package com.lanlaza.nexplayerengine;

public class NexID3TagInformation {
}
