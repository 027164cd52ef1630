package com.longtailvideo.jwplayer.core.providers;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.ProviderListener;
import com.longtailvideo.jwplayer.helpers.HeaderParser;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;

import java.util.Map;

import org.json.JSONException;

/**
 * Base for providers: playback commands are no-ops by default, and subclasses report position and
 * duration in milliseconds, which the *JS getters turn into seconds.
 */
public abstract class BaseProvider implements MediaProvider {

	/** Reference to the playlist item being played. **/
	@Nullable
	public String playlistItem;

	/** Background loading of provider **/
	public boolean preload;

	/** Reference to integer representation of MediaUrlType **/
	public int contentType;

	/** The file source of the current item. **/
	@Nullable
	public String url;

	/** Preroll enabled **/
	public boolean hasImaPreRoll;

	/** Listener to provider events. **/
	protected ProviderListener listener;

	/** Http headers for the media source **/
	@Nullable
	public Map<String, String> httpHeaders;

	/** Saved URL scheme, applied to protocol-relative URLs. **/
	@NonNull
	private String baseScheme = "http:";

	/** Player configuration. **/
	protected PlayerConfig config;

	/** Id of the current provider. **/
	@Nullable
	private String providerId;

	/**
	 * Set the player configuration; used to retrieve cross-player properties.
	 *
	 * @param config Instance of PlayerConfig
	 */
	public BaseProvider(PlayerConfig config) {
		// May be replaced later through setConfig, so read it at use rather than caching it.
		this.config = config;
	}

	/**
	 * Parse an update to a new file from the playlist.
	 *
	 * @param providerId
	 * 		The provider id.
	 * @param itemUrl
	 * 		The file source (often a URL).
	 * @param contentType
	 * 		The type of the file
	 * @param itemId
	 * 		The playlistItem
	 * @param headers
	 * 		Http header properties
	 * @param hasImaPreRoll
	 * 		Does the preroll contain an ad from IMA
	 * @param position
	 * 		The requested start position in seconds.
	 * @param preload
	 * 		Does the provider fully pre-load content before playback can start
	 */
	@CallSuper
	@Override
	public void load(String providerId, String itemUrl, String contentType, String itemId, String headers, boolean hasImaPreRoll,
					 float position, boolean preload, float playbackRate) {
		this.playlistItem = itemId;
		this.preload = preload;
		this.providerId = providerId;
		// The content type string is stored as its MediaUrlType integer form.
		this.contentType = MediaUrlType.inferContentType(contentType);

		// Check for protocol-relative URL and set default http scheme accordingly
		if (itemUrl.startsWith("//")) {
			itemUrl = baseScheme + itemUrl;
		} else if (itemUrl.startsWith("http://") || itemUrl.startsWith("https://")) {
			baseScheme = itemUrl.substring(0, itemUrl.indexOf("://") + 1);
		}
		this.url = itemUrl;
		this.hasImaPreRoll = hasImaPreRoll;
		// Replaces the previous item's headers on every load.
		this.httpHeaders = HeaderParser.parse(headers);
	}

	/** Play the current file. **/
	@Override
	public void play() { }

	/** Pause the current file. **/
	@Override
	public void pause() { }

	/** Stop playback and loading of the file. **/
	@Override
	public void stop() { }

	/**
	 * Seek to a certain second in the current file.
	 *
	 * @param position
	 * 		Position in seconds to seek to.
	 */
	@Override
	public void seek(float position) { }

	/**
	 * Set the playback speed to a new multiplier.
	 *
	 * @param speed The playback rate multiplier
	 */
	@Override
	public void setPlaybackRate(float speed) { }

	/**
	 * Mutes/unmutes the current file.
	 *
	 * @param state
	 * 		Mute state. True to mute.
	 */
	@Override
	public void mute(boolean state) { }

	/**
	 * Get the playback position.
	 *
	 * @return The current playback position, in seconds.
	 */
	@Override
	public float getPositionJS() {
		// Milliseconds to seconds: 2500 becomes 2.5.
		return getPosition() / 1000f;
	}

	/**
	 * Get the current playback position.
	 *
	 * @return The current playback position, in seconds.
	 */
	@Override
	public float getCurrentPositionJS() {
		return getCurrentPosition() / 1000f;
	}

	/**
	 * Get the duration of the current file.
	 *
	 * @return The duration, in seconds.
	 */
	@Override
	public float getDurationJS() {
		return getDuration() / 1000f;
	}

	/**
	 * Get the buffering percentage of the current file.
	 *
	 * @return The buffered percentage.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Check whether or not this provider supports a certain file.
	 *
	 * @param testFile
	 * 		Json-serialized media source to test for support.
	 * @return True if the file is supported.
	 */
	@Override
	public boolean supports(String testFile) {
		// Supported only when the JSON parses and yields a type; malformed JSON returns false
		// instead of throwing.
		try {
			MediaSource source = MediaSource.parseJson(testFile);
			return source.getType() != null;
		}catch(JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Retrieve information about audio tracks as a json array
	 * @return Json-serialized list of audio tracks.
	 */
	@Override
	public String getAudioTracks() {
		// Default implementation doesn't support audio tracks.
		return "[]";
	}

	/**
	 * Retrieve information about quality levels as a json array
	 * @return Json-serialized list of quality levels.
	 */
	@Override
	public String getQualityLevels() {
		// Default implementation doesn't support quality levels.
		return "[]";
	}

	/**
	 * Retrieve the current audio track.
	 * @return The index of the current track (0-based)
	 */
	@Override
	public int getCurrentAudioTrack() {
		// Default implementation doesn't support audio tracks.
		return 0;
	}

	/**
	 * Report whether or not the current playlist item is flagged as an audio-only file.
	 *
	 * @return Whether the current playlist item is an audio file.
	 */
	@Override
	public boolean isAudioFile() {
		return false;
	}

	/**
	 * Provide the id of the current provider
	 *
	 * @return Provider id
	 */
	@Override
	@Nullable
	public String getProviderId() {
		return providerId;
	}

	/**
	 * Set the id of the current provider
	 *
	 * @param providerId The provider id
	 */
	@Override
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * Interval between clock ticks of the provider
	 */
	@Override
	public final int getTickInterval() {
		// Final, so every provider ticks at this same interval.
		return 100;
	}

	public final PlayerConfig getConfig() {
		return config;
	}

	public void setConfig(PlayerConfig config) {
		this.config = config;
	}

	public final void setListener(ProviderListener listener) {
		this.listener = listener;
	}

	/**
	 * Milliseconds, since the JS getters divide by 1000 to give seconds.
	 */
	public abstract long getPosition();

	public abstract void seekTo(long position);

	public abstract long getDuration();

	public abstract long getCurrentPosition();
}
