/*
 * Keeps one shared PlaybackInfo describing what plays: media type, a playlist of PlaylistItem
 * objects, playing index, progress, player state and live channel. Each setupPlaylist or playList
 * variant turns one source (downloaded PlaylistBean clips, sections read through
 * ArchiveProgramDao, a FreeClipBean, or REST sections) into PlaylistItem objects. It replaces the
 * playlist and then sets the index, which is clamped to the new list's size. The playList methods
 * then hand control to PlaybackActivity, while live channels are started by media-button intents
 * sent to PlaybackService. Callers share and mutate the same PlaybackInfo through getPlaybackInfo
 * or getCurrent.
 */
package com.pelsarix.archive.manager;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.PlaybackActivity;
import com.pelsarix.archive.bean.ChannelBean;
import com.pelsarix.archive.bean.FreeClipBean;
import com.pelsarix.archive.bean.NewSectionBean;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.bean.PlaylistItem;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.service.PlaybackService;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ARPlaybackManager {
    private static final String TAG = "ARPlaybackManager";
    /**
     * The single manager; cleanUp nulls it so the next getInstance builds a fresh one with an
     * empty, Idle PlaybackInfo.
     */
    private static ARPlaybackManager instance;
	private PlaybackInfo mPlaybackInfo;
    
	/**
	 * Creation is guarded by the class lock, so concurrent first calls build only one instance.
	 */
	public static ARPlaybackManager getInstance() {
		synchronized (ARPlaybackManager.class) {
			if (instance == null) {
				instance = new ARPlaybackManager();
			}
		}
		return instance;
	}

	/**
	 * Drops the singleton without touching its PlaybackInfo; anyone still holding the old manager
	 * or info keeps the old state.
	 */
	public static void cleanUp() {
		instance = null;
	}

	private ARPlaybackManager() {
		setPlaybackInfo(new PlaybackInfo());
	}
	
	/**
	 * The index is clamped by setPlayingIndex, so an out-of-range value lands on the first or last
	 * item.
	 */
	public void playAtIndex(int index){
		mPlaybackInfo.setPlayingIndex(index);
	}
	
	public int getPlayingIndex(){
		return mPlaybackInfo.getPlayingIndex();
	}
	
	public boolean promoClipPlaying(){
		return (mPlaybackInfo.mediaType == MediaType.PromoClip);
	}
	
	/**
	 * Records a legacy channel and a saved progress as the live item but starts nothing;
	 * getCurrentDataSource reads this curChannel for its stream server.
	 */
	public void playChannel(ChannelBean bean, int saveProgress) {
		mPlaybackInfo.setCurrentProgress(saveProgress);
		mPlaybackInfo.setCurChannel(bean);
		mPlaybackInfo.setMediaType(MediaType.LiveChannel);
	}
	
	public PlaybackInfo getPlaybackInfo(){
		return mPlaybackInfo;
	}

	public PlaybackInfo getCurrent() {
		return mPlaybackInfo;
	}

	/**
	 * Replaces the whole shared record; later getPlaybackInfo calls return info itself.
	 */
	public void save(PlaybackInfo info) {
		setPlaybackInfo(info);
	}

	public int getIndex() {
		return mPlaybackInfo.getPlayingIndex();
	}

	public void setIndex(int index) {
		mPlaybackInfo.setPlayingIndex(index);
	}

	/**
	 * The live channel becomes the current item; PlaybackService plays it.
	 */
	public void setChannel(com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean channel) {
		mPlaybackInfo.channel = channel;
		mPlaybackInfo.setMediaType(MediaType.LiveChannel);
	}

	/**
	 * Makes the channel current and asks PlaybackService to play it.
	 */
	public void playChannel(com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean channel) {
		setChannel(channel);
		sendLiveCommand(ARApplication.getAppContext(), KeyEvent.KEYCODE_MEDIA_PLAY);
	}

	/**
	 * A media button (play, pause, stop) for PlaybackService, the live channels' player, which
	 * hands it to its media session.
	 */
	public static void sendLiveCommand(Context context, int keyCode) {
		// Only a key-down event is sent. startForegroundService lets the service be started from
		// the background on newer Android versions, where the started service must then enter the
		// foreground.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(context, PlaybackService.class)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ContextCompat.startForegroundService(context, intent);
	}
	
	public void setPlaybackInfo(PlaybackInfo info){
		mPlaybackInfo = info;
	}

	/**
	 * Copies each downloaded clip into a PlaylistItem and starts at the clip whose id equals
	 * clipid; with duplicate ids the last match wins, and with no match play starts at 0. For
	 * example, ids 5, 7, 9 with clipid 9 give startIdx 2. Media type and progress are left
	 * unchanged.
	 */
	public void setupPlaylist(ArrayList<PlaylistBean> beans, int clipid,MediaType type){
		ArrayList<PlaylistItem> playlistBeans = new ArrayList<PlaylistItem>();
        int idx = 0;
        int startIdx = 0;
        for (PlaylistBean bean:beans) {
            PlaylistItem playlistBean = new PlaylistItem();
            playlistBean.setClipId(bean.getClipId());
            playlistBean.setPid(bean.getPid());
            playlistBean.setProgramName(bean.getName());
            playlistBean.setName(bean.getTitle());
            playlistBean.setSectinDateStr(bean.getSectinDateStr());
            playlistBean.setTime(bean.getTime());
            playlistBean.setStreamPath(bean.getFilePath());

            if (clipid == bean.getClipId()) {
                startIdx = idx;
            }
            idx++;

            playlistBeans.add(playlistBean);
        }

        // The list must be replaced before the index is set, because setPlayingIndex clamps
        // against the current list's size.
        mPlaybackInfo.setPlaylistItems(playlistBeans,type);
        mPlaybackInfo.setPlayingIndex(startIdx);
        
        Log.d(TAG, "setupPlayliststart idx="+startIdx);
	}
	
	/**
	 * The section's sequence number becomes the starting index.
	 */
	public void setupPlaylist(Context context,NewSectionBean bean,MediaType type){
		setupPlaylist(context, bean.getPid(), bean.getName(), bean.getDate(), bean.getSequence(), type);
	}
	
	/**
	 * Builds a one-item FreeClip playlist whose clip id doubles as programme id, and resets index
	 * and progress; only the playlist type is set here, so mediaType keeps its previous value.
	 */
	public void setupPlaylist(Context context,FreeClipBean bean){
		ArrayList<PlaylistItem> playlistBeans = new ArrayList<PlaylistItem>();
		PlaylistItem playlistBean = new PlaylistItem();
    	playlistBean.setClipId(bean.getId());
    	playlistBean.setPid(bean.getId());
    	playlistBean.setProgramName(bean.getProgramName());
    	playlistBean.setName(bean.getName());
    	playlistBean.setSectinDateStr(bean.getLength());
    	playlistBean.setTime(bean.getLength());
    	playlistBeans.add(playlistBean);
    	mPlaybackInfo.setPlaylistItems(playlistBeans,MediaType.FreeClip);
    	mPlaybackInfo.setPlayingIndex(0);
    	mPlaybackInfo.setCurrentProgress(0);
	}
	
	/**
	 * Loads the programme's sections for date from the database and replaces the playlist with
	 * them, one item per section, starting at startIdx.
	 */
	private void setupPlaylist(
		Context context, int pid, String pName, Date date, int startIdx, MediaType type) {
		ArchiveProgramDao dao = new ArchiveProgramDao();
		ArrayList<SectionBean> sections = dao.getSections(pid, date);
		ArrayList<PlaylistItem> playlistBeans = new ArrayList<PlaylistItem>();
		String datetext = DateUtil.FormatDateForDisplay(date);
		// Without sections the previous playlist, index and progress stay as they were.
		if (sections == null) {
			return; 
		}
		for (SectionBean section : sections) {
			PlaylistItem bean = new PlaylistItem();
			bean.setClipId(section.getSid());
			bean.setPid(pid);
			bean.setProgramName(pName);
			// A section with an empty title is named by its time instead; the title must not be
			// null.
			if (section.getTitle().length() <= 0) {
				bean.setName(section.getTime());
			} else {
				bean.setName(section.getTitle());
			}
			bean.setSectinDateStr(datetext);
            bean.setSectionDate(date);
			bean.setTime(section.getTime());
			playlistBeans.add(bean);
		}
		mPlaybackInfo.setPlaylistItems(playlistBeans, type);
		Log.d("debug", "setupPlaylist setPlaylistItems: " + playlistBeans +" type: "+type);
		// Clamped to the list: startIdx 5 with three sections gives index 2.
		mPlaybackInfo.setPlayingIndex(startIdx);
		mPlaybackInfo.setCurrentProgress(0);
	}
	
	public void setupPlaylist(Context context, ProgramBean program, Date date, int startIdx, MediaType type) {
		setupPlaylist(context, program.getPid(), program.getName(), date, startIdx, type);
	}

	/**
	 * Plays the REST API's sections of one programme day from index: they become the playlist,
	 * and the activity authorises the day (or plays a local list at once). The action and
	 * source are reported to Analytics.
	 */
	public void playList(List<com.pelsarix.archive.retrofit.response.restful.bean.SectionBean> sections, int index,
			MediaType type, String action, String sourceKey, PlaybackActivity activity, String from, boolean local) {
		// Converts each REST section to a PlaylistItem; the sections themselves are also kept, so
		// getSection can return the one at the playing index.
		ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();
		for (com.pelsarix.archive.retrofit.response.restful.bean.SectionBean section : sections) {
			PlaylistItem item = new PlaylistItem();
			item.setClipId(section.getSectionId());
			item.setPid(section.getProgramId());
			item.setProgramName(section.getProgramName());
			item.setName(section.getDisplayCaption());
			item.setSectinDateStr(section.getSectionDate());
			item.setSectionDate(section.getDate());
			item.setTime(section.getDisplayTime());
			items.add(item);
		}
		mPlaybackInfo.setPlaylistItems(items, type);
		// A new list, so later changes to the caller's list do not shift getSection.
		mPlaybackInfo.sections = new ArrayList<>(sections);
		// Clamped, but index must still be valid in sections, because the authentication branch
		// reads sections.get(index) directly.
		mPlaybackInfo.setPlayingIndex(index);
		mPlaybackInfo.setCurrentProgress(0);
		mPlaybackInfo.setMediaType(type);
		Analytics.trackEvent(from, action, sourceKey);
		// Local lists play at once; others first authenticate the chosen section's programme and
		// date.
		if (local) {
			activity.startPlayback();
		} else {
			activity.startAuthen(sections.get(index).getProgramId(), sections.get(index).getDate());
		}
	}
	
	/**
	 * Plays downloaded clips from index: they become the playlist (of type), and the activity plays
	 * it at once (local) or authorises the clip's day first. The action and source are reported to
	 * Analytics.
	 */
	public void playList(ArrayList<PlaylistBean> clips, int index, MediaType type, String action, String sourceKey,
			PlaybackActivity activity, String from, boolean local) {
		// The start clip is found by the clip id at index, so if other clips share that id, the
		// last one with it is chosen.
		setupPlaylist(clips, clips.get(index).getClipId(), type);
		// Clears the REST sections so getSection returns null for this list.
		mPlaybackInfo.sections = new ArrayList<>();
		mPlaybackInfo.setCurrentProgress(0);
		mPlaybackInfo.setMediaType(type);
		Analytics.trackEvent(from, action, sourceKey);
		if (local) {
			activity.startPlayback();
		} else {
			activity.startAuthen(clips.get(index).getPid(), clips.get(index).getSectionDate());
		}
	}

	/**
	 * Kinds of playable item; PlaybackInfo keeps one for the current item and one for the
	 * playlist.
	 */
	public enum MediaType {
		/**
		 * live streaming
		 */
		LiveChannel,
		/**
		 * program & section archive clip
		 */
		ArchiveClip, 
		PromoClip,
		None, 
		/**
		 * local downloaded clip
		 */
		DownloadedClip,
		FreeClip
	}

	/**
	 * Mutable state of the current playback. As an inner class, each instance is tied to an
	 * ARPlaybackManager, so outside code needs a manager instance to create one.
	 */
	public class PlaybackInfo {
		/**
		 * Type of the list given to setPlaylistItems; it may differ from mediaType, the type of
		 * what plays now.
		 */
		private MediaType playlistMediaType;
		private MediaType mediaType;
		/**
		 * There are two channel fields: curChannel is read by getCurrentDataSource and as a title
		 * fallback, while channel is read by getUrl, the key and id getters, and first by
		 * getCurrentTitle.
		 */
		private ChannelBean curChannel;
		private com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean channel;
		/**
		 * Parallel to playlistItems only after the REST playList; empty otherwise.
		 */
		private List<com.pelsarix.archive.retrofit.response.restful.bean.SectionBean> sections = new ArrayList<>();
		private ArrayList<PlaylistItem> playlistItems;
		private PlaybackState state;
		private int playingIndex;

		
		/**
		 * Counters that are only stored and incremented in this class.
		 */
		private int promoCount;
		private int promoFreeCount;
		private int currentProgress;
	
		public PlaybackInfo() {
			// playlistItems must be set before setPlayingIndex, which reads its size.
			setPlayingState(PlaybackState.Idle);
			mediaType = MediaType.None;
			playlistItems = new ArrayList<PlaylistItem>();
			setPlayingIndex(0);
			setPromoCount(0);
			setPromoFreeCount(0);
			setCurrentProgress(0);
		}
		
		/**
		 * Removes the item at position unless it is the one in use. Removing a later item, or the
		 * current one while stopped or idle, re-clamps the index; removing an earlier item shifts
		 * the index down by one. Example: playing 2 of 5, removing 0 gives index 1; removing 2
		 * while Playing returns false and removes nothing. position must lie within the list.
		 */
		public Boolean removeClipAt(int position){
			if((playingIndex==position && (state == PlaybackState.Stop || state == PlaybackState.Idle)) || playingIndex < position){
				playlistItems.remove(position);
				// Re-clamps, so removing the current last item moves the index to the new last
				// one.
				setPlayingIndex(playingIndex);
				return true;
			}else if(playingIndex > position){
				playlistItems.remove(position);
				playingIndex -= 1;
				return true;
			}else{
				// the clip at this position is the one currently playing
				return false;
				
			}
		}
		
		
		public boolean canGoBack(){
			return (playingIndex >= 1);
		}
		
		/**
		 * False for an empty list, where size-1 is -1.
		 */
		public boolean canGoNext(){
			return (playingIndex < playlistItems.size()-1);
		}
		
		/**
		 * Returns 0 when no item has clipId, 1 when the first matching item was removed, and 2
		 * when it is the item in use and was kept.
		 */
		public int removeClip(int clipId){
			for(int index = 0; index < playlistItems.size(); index++){
				PlaylistItem bean = playlistItems.get(index);
				if(bean.getClipId() == clipId){
					return removeClipAt(index)?1:2;
				}
			}
			return 0;
		}
		
		
		/**
		 * Returns null for None, for an empty clip playlist, and when the chosen path is itself
		 * null. Archive and free clips prefer the HD path when the user chose HD and one exists;
		 * promos use the configured ad audio file.
		 */
		public String getCurrentDataSource(Context context){
			String source = null;
			switch(mediaType){
			case LiveChannel:{
				// Reads the legacy curChannel, not channel.
				source = curChannel.getStreamServer();
				break;
			}
			case DownloadedClip:{
				if(playlistItems.size() != 0){
					source = playlistItems.get(playingIndex).getStreamPath();
				}
				break;
			}
			case FreeClip:
			case ArchiveClip:{
				if(playlistItems.size() != 0){
					source = UserServiceManager.getInstance().getIsHD() && playlistItems.get(playingIndex).getStreamHDPath() != null ? 
							playlistItems.get(playingIndex).getStreamHDPath() :
							playlistItems.get(playingIndex).getStreamPath();
				}
				break;
			}
			case PromoClip:{
				source = UserServiceManager.getInstance().getConfig(context).getAdAudioFile();
				break;
			}
			default:{}
			}
			return source;
		}
		
		public boolean isChannel() {
			return mediaType == MediaType.LiveChannel;
		}

		/**
		 * "" while no live channel was chosen.
		 */
		public String getChannelKey() {
			return channel == null || channel.getChannelKey() == null ? "" : channel.getChannelKey();
		}

		/**
		 * 0 for no channel or a key without an id.
		 */
		public int getChannelId() {
			Integer id = channel == null ? null : channel.getChannelId();
			return id == null ? 0 : id;
		}

		/**
		 * The stream of the current item: the live channel's, or what getCurrentDataSource gives
		 * for a clip (HD when chosen).
		 */
		public String getUrl() {
			if (isChannel()) {
				return channel == null ? null : channel.getChannelStreamServer();
			}
			return getCurrentDataSource(ARApplication.getAppContext());
		}

		public boolean isLocal() {
			return mediaType == MediaType.DownloadedClip;
		}

		/**
		 * An on-demand clip, which resumes where it paused.
		 */
		public boolean isClip() {
			return mediaType == MediaType.ArchiveClip || mediaType == MediaType.FreeClip
					|| mediaType == MediaType.DownloadedClip || mediaType == MediaType.PromoClip;
		}

		/**
		 * A programme's sections, which play one after another.
		 */
		public boolean isSeries() {
			return mediaType == MediaType.ArchiveClip;
		}

		/**
		 * Items that belong in a playlist, unlike a live channel.
		 */
		public boolean isNoPlaylist() {
			return !isChannel();
		}

		/**
		 * The REST sections that playList made the playlist from; empty for other lists.
		 */
		public List<com.pelsarix.archive.retrofit.response.restful.bean.SectionBean> getItems() {
			return sections;
		}

		/**
		 * The current REST section, or null.
		 */
		public com.pelsarix.archive.retrofit.response.restful.bean.SectionBean getSection() {
			// Only the upper bound is checked, because setPlayingIndex never leaves the index
			// negative.
			return playingIndex < sections.size() ? sections.get(playingIndex) : null;
		}

		public int getCurrentIndex() {
			return playingIndex;
		}

		/**
		 * The playlist item playing, or null with an empty playlist.
		 */
		public PlaylistItem getCurrentClip() {
			return playingIndex < playlistItems.size() ? playlistItems.get(playingIndex) : null;
		}

		/**
		 * The item after the playing one, or null at the end.
		 */
		public PlaylistItem getNextClip() {
			return canGoNext() ? playlistItems.get(playingIndex + 1) : null;
		}

		/**
		 * The programme of the playing item, or 0.
		 */
		public int getProgramId() {
			PlaylistItem clip = getCurrentClip();
			return clip == null ? 0 : clip.getPid();
		}

		/**
		 * A clip is loaded in the player: it plays or is paused.
		 */
		public boolean isPrepared() {
			return state == PlaybackState.Playing || state == PlaybackState.Pause;
		}

		public void setStatus(PlaybackState state) {
			setPlayingState(state);
		}

		public PlaybackState getPlayerStatus() {
			return state;
		}

		public void setType(MediaType type) {
			setMediaType(type);
		}

		public MediaType getType() {
			return mediaType;
		}

		/**
		 * Playing, or on its way to it.
		 */
		public boolean isActive() {
			return state == PlaybackState.Playing || state == PlaybackState.Buffering
					|| state == PlaybackState.UpdateChannel || state == PlaybackState.Authenciating;
		}

		public boolean isPlaying() {
			return state == PlaybackState.Playing;
		}

		public boolean hasError() {
			return state == PlaybackState.Error;
		}

		public int removeClipById(int clipId) {
			return removeClip(clipId);
		}

		public ArrayList<PlaylistItem> getPlaylistItems(){
			return playlistItems;
		}
		

		public void setPlaylistItems(ArrayList<PlaylistItem> playlistItems , MediaType type) {
			this.playlistItems = playlistItems;
			setPlaylistMediaType(type);
		}
		
		public ChannelBean getCurChannel() {
			return curChannel;
		}
		public void setCurChannel(ChannelBean curChannel) {
			this.curChannel = curChannel;
		}
		public MediaType getMediaType() {
			return mediaType;
		}
		public void setMediaType(MediaType mediaType){
			this.mediaType = mediaType;
		}
		public PlaybackState getPlayingState() {
			return state;
		}
		public void setPlayingState(PlaybackState state) {
			this.state = state;
		}
		public int getPlayingIndex() {
			return playingIndex;
		}
		/**
		 * Clamps into 0..size-1: with 3 items, 7 gives 2 and -4 gives 0; an empty list gives 0,
		 * which getCurrentClip treats as no item.
		 */
		public void setPlayingIndex(int aPlayingIndex) {
			if (aPlayingIndex >= playlistItems.size()) {
				aPlayingIndex = playlistItems.size() - 1;
			}
	
			playingIndex = (aPlayingIndex >= 0) ? aPlayingIndex : 0;
		}
	
	
		/**
		 * Empty while Idle and for promo or None types. A live channel's name comes from channel
		 * when set, otherwise from curChannel; clip types use the current item's programme name.
		 */
		public String getCurrentTitle() {
			String pn = "";
			if (state == PlaybackState.Idle) {
				return pn;
			} else if (mediaType == MediaType.LiveChannel) {
				pn = channel != null ? channel.getChannelName() : curChannel.getName();
			} else if (mediaType == MediaType.ArchiveClip ||
					mediaType == MediaType.DownloadedClip ||
					mediaType == MediaType.FreeClip) {
				if (playlistItems.size() == 0){
					return "";
				}
				pn = playlistItems.get(playingIndex).getProgramName();
			}
			return pn;
		}		

		public int getPromoCount() {
			return promoCount;
		}

		public void addPromoCount() {
			promoCount++;
		}

		public void setPromoCount(int promoCount) {
			this.promoCount = promoCount;
		}
		public int getPromoFreeCount() {
			return promoFreeCount;
		}

		public void setPromoFreeCount(int promoFreeCount) {
			this.promoFreeCount = promoFreeCount;
		}
	

		public int getCurrentProgress() {
			return currentProgress;
		}

		public void setCurrentProgress(int currentProgress) {
			this.currentProgress = currentProgress;
		}
		

		public MediaType getPlaylistMediaType() {
			return playlistMediaType;
		}
	
	
		public void setPlaylistMediaType(MediaType playlistMediaType) {
			this.playlistMediaType = playlistMediaType;
		}

		@Override
		public String toString() {
			// Leaves out channel and sections.
			return "PlaybackInfo [playlistMediaType=" + playlistMediaType
					+ ", mediaType=" + mediaType + ", curChannel=" + curChannel
					+ ", playlistItems=" + playlistItems + ", state=" + state
					+ ", playingIndex=" + playingIndex + ", promoCount="
					+ promoCount + ", promoFreeCount=" + promoFreeCount
					+ ", currentProgress=" + currentProgress + "]";
		}
		
		
	}

	/**
	 * Player states stored in PlaybackInfo; isActive treats Buffering, UpdateChannel and
	 * Authenciating as on the way to Playing, and isPrepared means Playing or Pause.
	 */
	public enum PlaybackState {
		Buffering,
		Playing,
		Stop,
		Pause,
		Idle,
		Authenciating,
		Error,
		/**
		 * A live channel's list is being refreshed before it plays.
		 */
		UpdateChannel,
	}
}
