// Stand-in for the NexPlayer SDK picture timing record (proprietary, not served); only named by a
// callback.
package com.lanlaza.nexplayerengine;

public class NexPictureTimingInfo {
}
