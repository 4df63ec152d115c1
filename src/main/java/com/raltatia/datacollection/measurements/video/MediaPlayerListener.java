/*
 * Merges seven MediaPlayer callback interfaces into one type, so a single object can be registered
 * with each setOn...Listener call of a player.
 */
package com.raltatia.datacollection.measurements.video;

import android.media.MediaPlayer;

interface MediaPlayerListener extends MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
}
