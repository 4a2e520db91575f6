/*
 * Plays one Blu-ray playlist as a media player built on BasicPlayer, turning native playback
 * events into control events and listener calls. setSourceImp checks the locator and access rights
 * and stores it in m_SourceLocator. prefetchImp reserves the default video device, syncs the start
 * time and prefetches the playlist, switching the decoder codec pair if needed. syncStartImp
 * resets per-start state, applies pending video size and transform, and starts native playback.
 * doReceiveEvent then feeds item, mark, stop and selection events through m_EventManager and the
 * static listener list. Size, transform and skip requests are wrapped in PlayListCommand objects
 * run on the base class command thread while the caller blocks for the result.
 */
package com.cl.bdj.media;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.FAAManager;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.control.BDJAlignedSubtitleControl;
import com.cl.bdj.media.control.BDJAngleControl;
import com.cl.bdj.media.control.BDJAsynchronousPiPControl;
import com.cl.bdj.media.control.BDJAudioMetadataControl;
import com.cl.bdj.media.control.BDJDVBMediaSelectControl;
import com.cl.bdj.media.control.BDJGraphicsOffsetSequenceControl;
import com.cl.bdj.media.control.BDJOverallGainControl;
import com.cl.bdj.media.control.BDJPiPControl;
import com.cl.bdj.media.control.BDJPlayListChangControl;
import com.cl.bdj.media.control.BDJPlaybackControl;
import com.cl.bdj.media.control.BDJPrimaryAudioControl;
import com.cl.bdj.media.control.BDJPrimaryGainControl;
import com.cl.bdj.media.control.BDJSecondaryAudioControl;
import com.cl.bdj.media.control.BDJSecondaryGainControl;
import com.cl.bdj.media.control.BDJSecondaryPanningControl;
import com.cl.bdj.media.control.BDJSubtitlingControl;
import com.cl.bdj.media.control.BDJUOMaskTableControl;
import com.cl.bdj.media.control.BDJVideoFormatControl;
import com.cl.bdj.media.control.PlayListMediaTimeEventControl;
import com.cl.bdj.media.control.PlayListMediaTimePositionControl;
import com.cl.bdj.media.control.PlayListVideoSizeControl;
import com.cl.bdj.media.control.PlaylistBackgroundVideoControl;
import com.cl.bdj.net.BDJBDLocator;
import com.cl.bdj.titleinfo.SIManagerImp;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;

import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.media.AWTVideoSize;

import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.blurayx.s3d.media.AlignedSubtitleControl;
import org.blurayx.s3d.media.GraphicsOffsetSequenceControl;
import org.davic.net.InvalidLocatorException;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HVideoDevice;

/**
 * Acts as a ResourceClient so it can hold the default HVideoDevice; m_DeviceState together with
 * reserveHVideoDevice and checkDeviceLost tracks whether this player still holds it.
 */
public class PlayListPlayer extends BasicPlayer implements ResourceClient {
	/**
	 * Read once at class load; only the exact string "YES" turns it on. When on, prefetch runs the
	 * compatibility check, and when off, syncStart runs it instead, so one of those two points
	 * checks while start always checks.
	 */
	public static final boolean PrefetchedPlaylistLoading = "YES"
			.equals(System.getProperty("bluray.prefetchedplaylistloading"));
	public static final int SecondaryVideoStreamNotSelected = 255;
	/**
	 * 65535 marks "no mark" and "no item": syncStartImp resets the previous ids to these values,
	 * and skipToTimeImp treats them as "not given".
	 */
	public static final int InvalidPlayMarkID = 65535;
	public static final int InvalidPlayItemID = 65535;

	/**
	 * Compares the playlist's value for info selector 4101 with the low 16 bits of PSR 31. It is
	 * rejected only when the playlist value is larger and the register value is at least 560. For
	 * example, register 560 with playlist 561 gives false, while register 500 gives true for any
	 * playlist. A -1 lookup result is never larger, so it counts as compatible.
	 */
	public static boolean isCompatiblePlaylist(int nPlayListID) {
		boolean bIsCompatible = true;

		long lVersionNumber = RegisterAccess.getInstance().getPSR(31) & 0xFFFF;

		long lPlayListVersionNumber = BDJMediaControlHelper.getInstance()
				.getPlayListInfo(4101, nPlayListID, null);

		if ((lPlayListVersionNumber > lVersionNumber) && (lVersionNumber >= 560L))
			bIsCompatible = false;
		return bIsCompatible;
	}

	/**
	 * Adds to the list shared by every player, skipping duplicates. It takes the same lock that
	 * the notifier thread in postPlaybackEvent holds while it calls listeners, so it waits until
	 * any delivery in progress is done.
	 */
	protected static final void addPlaybackEventLinister(
			PlayListListener listener) {
		synchronized (DSMCCStreamEventListener) {
			if (!DSMCCStreamEventListener.contains(listener))
				DSMCCStreamEventListener.add(listener);
		}
	}

	/**
	 * Removes under the list lock; removing an absent listener does nothing.
	 */
	protected static final void removePlaybackEventListener(
			PlayListListener listener) {
		synchronized (DSMCCStreamEventListener) {
			if (DSMCCStreamEventListener.contains(listener))
				DSMCCStreamEventListener.remove(listener);
		}
	}

	/**
	 * Set by syncStartImp and cleared by processPlaybackChange, so only the first PlaybackChanged
	 * event (id 24) after each start is handled.
	 */
	private boolean m_bPlayAtBeginning = false;
	/**
	 * Filled from the media helper at each start; the random and shuffle values stop mark changes
	 * from reaching the static listeners.
	 */
	private int m_CurrentPlaybackType = 0;
	/**
	 * Moves from Init to Reserved in reserveHVideoDevice and from Reserved to Lost in
	 * checkDeviceLost; reserving again from Lost posts a resource-returned event.
	 */
	private int m_DeviceState = DeviceState_Init;
	/**
	 * Holds ".ITEM:n" or ".MARK:n" for the latest item or mark, rebuilt by setSourceImp and by the
	 * item and mark change handlers.
	 */
	private String m_LocatorRecord = null;
	/**
	 * Last UO mask value seen by processMaskedUOTableChange; a change event is posted only when a
	 * fresh lookup differs from it. It starts at 0.
	 */
	private long m_MaskedUOTable = 0L;
	/**
	 * Read from the control map in the constructor, so the map must already hold the entry that
	 * createControls registers under the media-time-event name.
	 */
	private final PlayListMediaTimeEventControl m_MediaTimeEventControl;
	/**
	 * Last mark and item seen. Both are reset to 65535 at every start, which makes the first mark
	 * and item change after a start post events whatever the rate is.
	 */
	private int m_PreviousMarkID = InvalidPlayMarkID;
	private int m_PreviousPlayItemID = InvalidPlayItemID;
	/**
	 * Starts at -3 and is never reset, so it carries across starts and detects a real playlist
	 * switch in processPlaybackChange.
	 */
	private int m_PreviousPlayListID = InvalidPlayListID;
	/**
	 * Set by setSourceImp. After a successful syncStartImp it is replaced by a bare playlist
	 * locator, so item, mark and stream numbers from the original locator are gone after start.
	 */
	private BDJBDLocator m_SourceLocator = null;
	/**
	 * When true, setRateImp returns the requested factor untouched without changing playback.
	 */
	private boolean m_IsIgnoreSetRate = false;
	/**
	 * Size requested while no media is presented. setVideoSize applies it at start, and
	 * notifyMediaPresented clears it.
	 */
	private AWTVideoSize m_CurrentSize = null;

	/**
	 * Transform requested while no media is presented. setVideoSize applies it at start, and
	 * notifyMediaPresented clears it.
	 */
	public VideoTransformation m_SelectedTransform = null;
	/**
	 * Type codes for PlayListCommand, matched in its execute method.
	 */
	private static final int Command_SkipToTime = 7001;
	private static final int Command_SetSize = 7002;
	private static final int Command_SetVideoTransformation = 7003;
	private static final int Command_GetSize = 7004;
	private static final int Command_GetVideoTransformation = 7005;
	/**
	 * Initial value of m_PreviousPlayListID; while it is still set, processPlaybackChange records
	 * the playlist without calling notifyPresentationChanged.
	 */
	private static final int InvalidPlayListID = -3;
	private static final int DeviceState_Lost = -1;
	private static final int DeviceState_Init = 0;
	private static final int DeviceState_Reserved = 1;
	/**
	 * Monitor that waitForRateChangeCompleted waits on and notifyRateChangeCompleted wakes.
	 */
	private final Object m_Rate0Lock = new Object();
	/**
	 * Static, so every PlayListPlayer notifies the same listeners; all access synchronizes on the
	 * list itself.
	 */
	private static final ArrayList DSMCCStreamEventListener = new ArrayList(0);
	/**
	 * Start latencies in nanoseconds: 0.5 s normally and 1 s when getStartLatencyImp finds kind-3
	 * streams and the helper reports them displayed.
	 */
	private static final long DefaultLatency = 500000000L;
	private static final long DefaultLatencyWithPiP = 1000000000L;
	/**
	 * Last primary and secondary codec pair applied by prefetchPlayList, shared across all
	 * instances. 0 means nothing has been recorded yet, which skips that side's mismatch test.
	 */
	private static int MAIN_VIDEO_STREAM_CODEC = 0;
	private static int SUB_VIDEO_STREAM_CODEC = 0;
	public static final int PLAYBACK_TYPE_NORMAL = 0;
	public static final int PLAYBACK_TYPE_RANDOM = 2;
	public static final int PLAYBACK_TYPE_SHUFFLE = 3;

	/**
	 * DEBUG_MODE comes from the registry for each instance; trace calls compare it with levels 1
	 * to 5, and higher values give more output.
	 */
	public PlayListPlayer(MainXletContext context) {
		super(context);

		DEBUG_MODE = RegistryHelper.getTraceModeOfPlayListPlayer();

		m_MediaTimeEventControl = (PlayListMediaTimeEventControl) m_ControlMap
				.get("org.davic.media.MediaTimeEventControl");
	}

	/**
	 * Dispatches a native event by id. Parameters arrive as strings and are parsed per case, so a
	 * malformed number throws NumberFormatException out of this method. Most cases return
	 * directly; ids 11, 12 and 29 break to the shared media-select block after the switch.
	 */
	public void doReceiveEvent(int nMessageID, String param1, String param2) {
		switch (nMessageID) {
		case 1:
			// param1 is the media time and param2 the playlist id; processEndOfMediaEvent drops
			// the event when that id is not the current one.
			if ((null != param1) && (null != param2)) {
				long lMediaTime = Long.parseLong(param1);
				int nCurrentPlayListID = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer()
							.append("EndOfMedia:(").append(lMediaTime)
							.append(", ").append(nCurrentPlayListID)
							.append(")").toString());
				}

				processEndOfMediaEvent(nCurrentPlayListID, lMediaTime);
			}
			return;
		// Both ids carry a mark number; only id 2 is passed as true for the skip-to-mark flag.
		case 2:
		case 22:
			if (null != param1) {
				int nPlayMarkID = Integer.parseInt(param1);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer()
							.append("MarkChanged:(").append(nPlayMarkID)
							.append(", ").append(param2).append(")")
							.toString());
				}

				processPlayMarkChange(nPlayMarkID, 2 == nMessageID);
			}
			return;
		// param1 is a full locator. Listeners are notified first (postPlaybackEvent acts only on
		// id 23), and then processPlayItemChange posts the control events. A locator that fails to
		// parse is only printed.
		case 3:
		case 23:
			if (null != param1) {
				try {
					BDJBDLocator locator = new BDJBDLocator(param1);

					int nPlayListID = locator.getPlayListId();

					int nPlayItemID = locator.getPlayItemId();

					if (3 <= DEBUG_MODE) {
						BDJTrace.info(new StringBuffer().append(
								"PlayItemChanged:(").append(nPlayListID)
								.append(", ").append(nPlayItemID).append(")")
								.toString());
					}

					postPlaybackEvent(nMessageID, nPlayItemID, nPlayListID);

					processPlayItemChange(locator);
				} catch (InvalidLocatorException e) {
					e.printStackTrace();
				}
			}
			return;
		// Forwards the masked-operation policy number to the UO mask control's listeners.
		case 4:
			if (null != param1) {
				int nMaskedPolicy = Integer.parseInt(param1);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append("UOMask:(")
							.append(nMaskedPolicy).append(", ").append(param2)
							.append(")").toString());
				}

				m_EventManager
						.postUOMaskedEvent(
								(BDJUOMaskTableControl) m_ControlMap
										.get("org.bluray.media.UOMaskTableControl"),
								nMaskedPolicy);
			}
			return;
		// Trace only; no event is posted.
		case 6:
			if (3 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer()
						.append("PlayList: ")
						.append(getCurrentPlayListID())
						.append(" receive BDJ_MEDIA_EVENT_PLAYPLAYLIST, TimeBaseTime = ")
						.append(m_TimeBase.getNanoseconds()).toString());
			}
			return;
		// param1 is the media time and param2 the playlist id; processStopEvent filters out ids
		// that do not match the current playlist.
		case 7:
			if ((null != param1) && (null != param2)) {
				long lMediaTime = Long.parseLong(param1);
				int nCurrentPlayListID = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append("Stop:(")
							.append(lMediaTime).append(", ")
							.append(nCurrentPlayListID).append(")").toString());
				}

				processStopEvent(nCurrentPlayListID, lMediaTime);
			}
			return;
		// param2 is the new angle; negative values post nothing.
		case 10:
			if ((null != param1) && (null != param2)) {
				int nNumber = Integer.parseInt(param1);
				int nAngle = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append("AngleChanged:(")
							.append(nNumber).append(", ").append(nAngle)
							.append(")").toString());
				}

				if (0 <= nAngle)
					m_EventManager
							.postAngleChangeEvent(
									(BDJAngleControl) m_ControlMap
											.get("org.bluray.media.AngleControl"),
									nAngle);
			}
			return;
		case 11:
		case 12:
			break;
		// param1 is a stream locator and param2 the display flag. A media-select event is posted
		// before the subtitle state, and the aligned-subtitle check runs even when a parameter is
		// null.
		case 13:
			if ((null != param1) && (null != param2)) {
				int nDisplay = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"SubtitleSelection:(").append(param2).append(", ")
							.append(param1).append(")").toString());
				}

				try {
					BDJBDLocator locator = new BDJBDLocator(param1);

					m_EventManager
							.postMediaSelectSucceededEvent(new BDLocator[] { locator });

					processSTStateChange(nDisplay, locator
							.getPGTextStreamNumber());
				} catch (InvalidLocatorException e) {
					e.printStackTrace();
				}
			}

			checkPost3DEvent(false, -1);
			return;
		// Same subtitle state update as id 13, without the media-select event or the 3D check.
		case 14:
			if ((null != param1) && (null != param2)) {
				int nDisplay = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"SubtitleSelection:(").append(param1).append(", ")
							.append(nDisplay).append(")").toString());
				}

				try {
					BDJBDLocator locator = new BDJBDLocator(param1);

					processSTStateChange(nDisplay, locator
							.getPGTextStreamNumber());
				} catch (InvalidLocatorException e) {
					e.printStackTrace();
				}
			}
			return;

		// The new position becomes the media start time before the event is posted, so
		// getMediaStartTime already returns the event's time when listeners read it.
		case 16:
			if (null != param1) {
				long MediaTime = Long.parseLong(param1);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"MediaTimePositionChanged:(").append(MediaTime)
							.append(", ").append(param2).append(")")
							.toString());
				}

				setMediaStartTime(MediaTime);

				Time tMediaTime = new Time(MediaTime);

				m_EventManager.postMediaTimePositionChangedEvent(m_State
						.getPreviousState(), m_State.getState(), m_State
						.getTargetState(), tMediaTime);
			}
			return;
		// Hands the notified media time to the media-time event control, which dispatches to its
		// registered listeners.
		case 17:
			if (null != param1) {
				long lMediaTime = Long.parseLong(param1);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"MediaTimeNotify:(").append(lMediaTime).append(", ")
							.append(param2).append(")").toString());
				}

				m_MediaTimeEventControl.postMediaTimeEvent(lMediaTime);
			}
			return;
		// Posts resource withdrawal without changing m_DeviceState.
		case 18:
			if (3 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append(this).append(
						" receives <ResourceWithDrawn>").toString());
			}

			m_EventManager.postResourceWithdrawnEvent();
			return;
		// Handled only once per start, because processPlaybackChange clears m_bPlayAtBeginning.
		case 24:
			if ((null != param1) && (null != param2)) {
				int nPlayItemID = Integer.parseInt(param1);
				int nPlayListID = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append("PlaybackChanged:(")
							.append(nPlayItemID).append(", ").append(
									nPlayListID).append("), TimeBaseTime = ")
							.append(m_TimeBase.getNanoseconds()).toString());
				}

				if (m_bPlayAtBeginning)
					processPlaybackChange(nPlayListID, nPlayItemID);
			}
			return;
		// param1 is the starved media time and param2 the play item; processDataStarvedEvent stops
		// the player at that time.
		case 26:
			if ((null != param1) && (null != param2)) {
				long MediaTime = Long.parseLong(param1);
				int nPlayItemID = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"Current PlayList(").append(
							getCurrentPlayListID()).append(
							") current PlayItem(").append(nPlayItemID)
							.append(") <DATASTARVED>").append(
									" at MediaTime(").append(MediaTime)
							.append(")").toString());
				}

				processDataStarvedEvent(nPlayItemID, MediaTime);
			}
			return;
		// Parsed as longs. The item goes in as lParam1 and the playlist as lParam2; the notifier
		// thread passes the playlist value to listeners for this id.
		case 28:
			if ((null != param1) && (null != param2)) {
				long lPlayListID = Long.parseLong(param1);
				long lPlayItemID = Long.parseLong(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"StreamInitialized:(").append(lPlayListID).append(
							", ").append(lPlayItemID).append(
							"), TimeBaseTime = ").append(
							m_TimeBase.getNanoseconds()).toString());
				}

				postPlaybackEvent(nMessageID, lPlayItemID, lPlayListID);
			}
			return;
		// A param2 of 0 posts a PiP status of false, and any other number posts true. The break
		// then falls into the shared block, which also posts a media-select event for param1.
		case 29:
			if ((null != param1) && (null != param2)) {
				int discardReason = Integer.parseInt(param2);

				if (discardReason == 0) {
					PiPStatusEvent pipEvent = new PiPStatusEvent(false,
							(PiPControl) getControl("org.bluray.media.PiPControl"));
					m_EventManager.postPiPStatusChange(pipEvent);
				} else {
					PiPStatusEvent pipEvent2 = new PiPStatusEvent(true,(PiPControl) getControl("org.bluray.media.PiPControl"));
					m_EventManager.postPiPStatusChange(pipEvent2);
				}
			}
			break;
		// param1 is the media time and param2 the playlist id; a match stops the player with
		// reason 1001.
		case 30:
			if ((param1 != null) && (param2 != null)) {
				long MediaTime = Long.parseLong(param1);
				int nPlayListID = Integer.parseInt(param2);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append("StopAtTime:(")
							.append(MediaTime).append(", ").append(nPlayListID)
							.append(")").toString());
				}

				processReachAutoStopTimeEvent(nPlayListID, MediaTime);
			}
			return;
		// Also raised from stop() itself when autoresume is enabled.
		case 31:
			if (3 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append(this).append(
						" receives <ResourceReturned>").toString());
			}

			m_EventManager.postResourceReturnedEvent();
			return;
		// Ids with no handling here return silently, as does any unknown id.
		case 9:
		case 15:
		case 19:
		case 20:
		case 21:
		case 25:
		case 27:
		default:
			return;
		// Ids 40 and 41 are traced only.
		case 40:
			if (3 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append(this).append(
						" receives <CodecChanged>").toString());
			}
			return;
		case 41:
			if (3 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append(this).append(
						" receives <Rate0Completed>").toString());
			}
			return;
		}

		// Cases 11, 12 and 29 share this media-select notification.
		if ((null != param1) && (null != param2)) {
			if (3 <= DEBUG_MODE) {
				switch (nMessageID) {
				case 29:
					BDJTrace.info(new StringBuffer().append(
							"SecondaryVideoSelection:(").append(param1)
							.append("), display =").append(param2)
							.toString());
					break;
				case 12:
					BDJTrace.info(new StringBuffer().append(
							"SecondaryAudioSelection:(").append(param1)
							.append("), display =").append(param2)
							.toString());
					break;
				}
			}

			// A locator that fails to parse is printed and no event is posted.
			try {
				BDJBDLocator locator = new BDJBDLocator(param1);

				m_EventManager
						.postMediaSelectSucceededEvent(new BDLocator[] { locator });
			} catch (InvalidLocatorException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * While Started, asks the native side for the live position, in playlist-mark form when the
	 * flag is true; a parse failure returns null. In every other state it returns the stored
	 * source locator, which after a start is the bare playlist locator.
	 */
	public BDLocator getCurrentLocator(boolean bIsPLMarkForm) {
		if (Started == m_State.getState()) {
			String szLocator = BDJMediaControlHelper.getInstance()
					.getCurrentBDLocatorFromC(bIsPLMarkForm);
			BDJBDLocator tempLocator = null;
			try {
				tempLocator = new BDJBDLocator(szLocator);
			} catch (InvalidLocatorException e) {
				if (1 <= DEBUG_MODE)
					BDJTrace.printStack(e.getStackTrace());
			}
			if (3 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append("locator = ").append(
						tempLocator).toString());
			}
			return tempLocator;
		}
		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("locator = ").append(
					m_SourceLocator).toString());
		}

		return m_SourceLocator;
	}

	/**
	 * -1 until setSourceImp has stored a locator.
	 */
	public int getCurrentPlayListID() {
		if (null == m_SourceLocator)
			return -1;

		return m_SourceLocator.getPlayListId();
	}

	/**
	 * While Started, it asks selector 4103 for the playing item; otherwise it asks selector 4099
	 * at the current media time. A -1 answer falls back to the last item seen, or 0 when none was
	 * seen since start. m_SourceLocator must be set before this is called.
	 */
	public int getCurrentPlayItem() {
		long lResult = 0L;
		if (getState() == Started) {
			lResult = BDJMediaControlHelper.getInstance()
					.getPlayListInfo(
							4103,
							m_SourceLocator.getPlayListId(),
							null);
		} else {
			lResult = BDJMediaControlHelper.getInstance()
					.getPlayListInfo(
							4099,
							m_SourceLocator.getPlayListId(),
							new long[] { getMediaNanoseconds() });
		}
		if (-1L == lResult) {
			if (5 <= DEBUG_MODE)
				BDJTrace.info("Can't find out PlayItem");
			lResult = InvalidPlayItemID == m_PreviousPlayItemID ? 0L
					: m_PreviousPlayItemID;
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer()
					.append("PlayItem: ")
					.append(lResult)
					.toString());
		}
		return (int)lResult;
	}

	/**
	 * Always looks the mark up through selector 4102 at the current media time. A -1 answer falls
	 * back to the last mark seen, or 0 right after a start.
	 */
	public int getCurrentPlayMark() {
		long lResult = BDJMediaControlHelper.getInstance()
				.getPlayListInfo(
						4102,
						m_SourceLocator.getPlayListId(),
						new long[] { getMediaNanoseconds() });

		if (-1L == lResult) {
			if (5 <= DEBUG_MODE)
				BDJTrace.info("Can't find out PlayItem");
			lResult = InvalidPlayMarkID == m_PreviousMarkID ? 0L : m_PreviousMarkID;
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("PlayMark: ").append(
					lResult).toString());
		}
		return (int)lResult;
	}

	/**
	 * Looks up selector 4100 for the current playlist and item. Unlike processMaskedUOTableChange
	 * it leaves m_MaskedUOTable untouched, and a -1 answer becomes 0.
	 */
	public long getMaskedUOTable() {
		long lResult = 0L;

		long lUOPs = m_MediaHelper.getPlayListInfo(
				4100, getCurrentPlayListID(),
				new long[] { getCurrentPlayItem() });

		if (-1L != lUOPs) {
			lResult = lUOPs;
		} else {
			if (3 <= DEBUG_MODE)
				BDJTrace.info("Can't get correct MaskedUOTable");
			lResult = 0L;
		}
		return lResult;
	}

	public final int getPlaybackType() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("playback type = ").append(
					m_CurrentPlaybackType).toString());
		}

		return m_CurrentPlaybackType;
	}

	/**
	 * Takes the first entry of the helper's speed array, or 0 when there is none. setRateImp
	 * relies on a 0 here to tell that playback is in the still state.
	 */
	public float getRate() {
		float fRate = 0.0F;

		float[] fSpeeds = m_MediaHelper.getCurrentSpeed();
		if (null == fSpeeds) {
			if (3 <= DEBUG_MODE)
				BDJTrace.error("Can't get current rate!");
		} else {
			fRate = fSpeeds[0];
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("rate = ").append(fRate)
					.toString());
		}
		return fRate;
	}

	/**
	 * Returns null when no source is set; otherwise it asks for the attributes in force at the
	 * current media time.
	 */
	public VideoAttribute getVideoAttribute() {
		BDLocator ConnectedLocator = m_SourceLocator;
		if (null == ConnectedLocator) {
			if (3 <= DEBUG_MODE)
				BDJTrace.error("Why source locator is null?");
			return null;
		}

		VideoAttribute videoAttr = m_MediaHelper.getVideoAttribute(
				ConnectedLocator.getPlayListId(), getMediaNanoseconds());

		if (3 <= DEBUG_MODE) {
			if (null != videoAttr) {
				BDJTrace.info(new StringBuffer().append("VideoSize = (").append(
						videoAttr.getVideoResolution().width).append(", ")
						.append(videoAttr.getVideoResolution().height).append(
								"), Aspect Ratio = ").append(
								videoAttr.getVideoAspectRatio().width).append(
								" : ").append(
								videoAttr.getVideoAspectRatio().height)
						.toString());
			}
		}

		return videoAttr;
	}

	/**
	 * Valid when the current item has no kind-3 streams. Otherwise it is invalid when the
	 * keep-resolution configuration is current or plane 2 is scaling. syncStartImp posts
	 * resource-unavailable and refuses to play when this is false.
	 */
	public boolean isPiPConfigurationValid() {
		int nPiPNumberMax = m_MediaHelper.getNumberOfStreams(3, m_SourceLocator
				.getPlayListId(), getCurrentPlayItem());

		if (0 >= nPiPNumberMax) {
			return true;
		}

		boolean is1920x1080Res = HDeviceConfigurationHelper.isCurrentKeepResolution();

		boolean bIsVideoTransformation = BDJPlaneControlHelper.isPlaneScaling(2);

		if ((is1920x1080Res) || (bIsVideoTransformation)) {
			return false;
		}

		return true;
	}

	/**
	 * Bits 8 to 15 of PSR 14 give the current stream number. While Started with that number in
	 * 1..count, scaling is refused: PSR 14 = 0x0200 gives 2, so it is refused when the item has
	 * two or more kind-3 streams. A number of 0 always allows scaling.
	 */
	public boolean isPiPScalingValid() {
		int nPiPNumberMax = m_MediaHelper.getNumberOfStreams(3, m_SourceLocator
				.getPlayListId(), getCurrentPlayItem());

		if (0 >= nPiPNumberMax) {
			return true;
		}

		int currentPiPStreamNum = (RegisterAccessHelper.getPSR(14) & 0xFF00) >> 8;

		if ((Started == m_State.getState())
				&& ((1 <= currentPiPStreamNum) && (currentPiPStreamNum <= nPiPNumberMax))) {
			return false;
		}

		return true;
	}

	/**
	 * ResourceClient callback; checkDeviceLost posts a withdrawn event only if this player was in
	 * the Reserved state.
	 */
	public void notifyRelease(ResourceProxy proxy) {
		checkDeviceLost();
	}

	/**
	 * A playlist that fails the compatibility check posts resource-unavailable and closes the
	 * player instead of prefetching, but only when prefetched loading is on.
	 */
	public void prefetch() {
		if ((PrefetchedPlaylistLoading)
				&& (!isCompatiblePlaylist(getCurrentPlayListID()))) {
			m_EventManager.postResourceUnavailableEvent();

			close();
			return;
		}
		super.prefetch();
	}

	public void release(ResourceProxy proxy) {
	}

	/**
	 * Always agrees to give up the video device when asked.
	 */
	public boolean requestRelease(ResourceProxy proxy, Object requestData) {
		return true;
	}

	/**
	 * Locks the device so the client check and the reservation cannot interleave with
	 * checkDeviceLost. It acts only when the device has a current client: it asks that client to
	 * release (an exception counts as refusal) and then reserves for this player. With no current
	 * client the method does nothing.
	 */
	public void reserveHVideoDevice() {
		HVideoDevice VideoDevice = HScreen.getDefaultHScreen()
				.getDefaultHVideoDevice();
		synchronized (VideoDevice) {
			ResourceClient client = VideoDevice.getClient();
			if (null != client) {
				boolean bRelease = false;
				try {
					bRelease = client.requestRelease(VideoDevice, null);
				} catch (Exception e) {
					BDJTrace.printStack(e.getStackTrace());
				}
				if (bRelease && VideoDevice.reserveDevice(this)) {
					// Coming back from Lost posts resource-returned before the state becomes
					// Reserved.
					if (DeviceState_Lost == m_DeviceState)
						m_EventManager.postResourceReturnedEvent();
					m_DeviceState = DeviceState_Reserved;
				}
			}
		}
	}

	/**
	 * Returns plane 2's transformation to its default; called on close and when
	 * checkClearVideoSize finds the current source rectangle no longer fits.
	 */
	private void resetVideoTransform() {
		BDJPlaneControlHelper.resetVideoTransformation(2);
	}

	/**
	 * In Prefetched the native side was already synced to the old start time by prefetchImp, so
	 * the new time is pushed down before the base class records it.
	 */
	public void setMediaTime(Time now) {
		int nCurrentState = m_State.getState();
		if (Prefetched == nCurrentState) {
			syncMediaTime(now.getNanoseconds());
		}

		super.setMediaTime(now);
	}

	/**
	 * Runs skipToTimeImp on the command thread and blocks until it finishes. Either argument may
	 * be 65535 for "not given"; the item wins when both are given.
	 */
	public boolean skipToTime(int nPlayItem, int nPlayMark) {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("PlayItem: ").append(
					nPlayItem).append(", PlayMark: ").append(nPlayMark)
					.toString());
		}

		PlayListCommand pCommand = new PlayListCommand(Command_SkipToTime, new Integer[] {
				new Integer(nPlayItem), new Integer(nPlayMark) });

		sendCommand(pCommand);
		pCommand.waitCommandFinished();

		boolean bReturnValue = ((Boolean) pCommand.getResult()).booleanValue();
		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("PlayItem: ").append(
					nPlayItem).append(", PlayMark: ").append(nPlayMark)
					.append(", result = ").append(bReturnValue).toString());
		}
		return bReturnValue;
	}

	/**
	 * Runs getSizeImp on the command thread and blocks for its AWTVideoSize.
	 */
	public AWTVideoSize getSize() {
		PlayListCommand pCommand = new PlayListCommand(Command_GetSize, null);

		sendCommand(pCommand);
		pCommand.waitCommandFinished();

		AWTVideoSize result = (AWTVideoSize) pCommand.getResult();
		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append(
					"getAWTVideoSize result = ").append(result).toString());
		}

		return result;
	}

	/**
	 * Before Prefetched it returns the control's default size, and in Prefetched any pending size.
	 * From Started on it returns plane 2's live size once media is presented, and otherwise the
	 * pending size or the default.
	 */
	private AWTVideoSize getSizeImp() {
		AWTVideoSize result = null;

		PlayListVideoSizeControl psc = (PlayListVideoSizeControl) m_ControlMap
				.get("javax.tv.media.AWTVideoSizeControl");
		int nCurrentState = m_State.getState();
		switch (nCurrentState) {
		case Unrealized:
		case Realizing:
		case Realized:
		case Prefetching:
			result = psc.getDefaultSize();
			break;
		case Prefetched:
			if (null != m_CurrentSize) {
				result = m_CurrentSize;
			} else {
				result = psc.getDefaultSize();
			}
			break;
		default:
			if (isMediaPresented()) {
				result = BDJPlaneControlHelper.getAWTVideoSize(2);

			} else if (null != m_CurrentSize) {
				result = m_CurrentSize;
			} else {
				result = psc.getDefaultSize();
			}
			break;
		}

		return result;
	}

	/**
	 * Runs getVideoTransformationImp on the command thread and blocks for the result.
	 */
	public VideoTransformation getVideoTransformation() {
		PlayListCommand pCommand = new PlayListCommand(Command_GetVideoTransformation, null);

		sendCommand(pCommand);
		pCommand.waitCommandFinished();

		VideoTransformation result = (VideoTransformation) pCommand
				.getResult();
		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append(
					"getVideoTransformation result = ").append(result)
					.toString());
		}

		return result;
	}

	/**
	 * Same state split as getSizeImp. The fallback is an unclipped 1:1 transformation at the
	 * origin, and the live value comes from plane 2 once media is presented.
	 */
	private VideoTransformation getVideoTransformationImp() {
		VideoTransformation Result;
		int nCurrentState = m_State.getState();
		switch (nCurrentState) {
		case Unrealized:
		case Realizing:
		case Realized:
		case Prefetching:
			Result = new VideoTransformation(null, 1.0F, 1.0F,
					new HScreenPoint(0.0F, 0.0F));
			break;
		case Prefetched:
			if (null != m_SelectedTransform) {
				Result = m_SelectedTransform;
			} else {
				Result = new VideoTransformation(null, 1.0F,
						1.0F, new HScreenPoint(0.0F, 0.0F));
			}
			break;
		default:
			if (isMediaPresented()) {
				Result = BDJPlaneControlHelper
						.getVideoTransformation(2);
			} else {
				if (null != m_SelectedTransform) {
					Result = m_SelectedTransform;
				} else {
					Result = new VideoTransformation(null, 1.0F,
							1.0F, new HScreenPoint(0.0F, 0.0F));
				}
			}
			break;
		}

		return Result;
	}

	/**
	 * Builds a new AWTVideoSize from the caller's source and destination rectangles before
	 * queuing, then blocks for the Boolean result of setSizeImp.
	 */
	public boolean setSize(AWTVideoSize videoSize) {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer()
					.append("AWTVideoSize: ")
					.append(videoSize)
					.toString());
		}

		AWTVideoSize videoSizeCopy = new AWTVideoSize(videoSize
				.getSource(), videoSize.getDestination());
		PlayListCommand pCommand = new PlayListCommand(Command_SetSize,
				new Object[] { videoSizeCopy });

		sendCommand(pCommand);
		pCommand.waitCommandFinished();

		boolean bResult = ((Boolean) pCommand.getResult()).booleanValue();

		if (3 <= DEBUG_MODE)
			BDJTrace
					.info(new StringBuffer()
							.append("AWTVideoSize: ")
							.append(videoSize)
							.append(", result = ").append(bResult)
							.toString());
		return bResult;
	}

	/**
	 * Refused before Prefetched. In Prefetched the size is stored for setVideoSize to apply at
	 * start and true is returned. In every later state it is stored only while no media is
	 * presented, and plane 2's answer is returned.
	 */
	private boolean setSizeImp(AWTVideoSize videoSize) {
		boolean Result = false;

		int nCurrentState = m_State.getState();
		switch (nCurrentState) {
		case Unrealized:
		case Realizing:
		case Realized:
		case Prefetching:
			Result = false;
			break;
		case Prefetched:
			m_CurrentSize = videoSize;
			Result = true;
			break;
		default:
			if (!isMediaPresented()) {
				m_CurrentSize = videoSize;
			}
			Result = BDJPlaneControlHelper.setAWTVideoSize(
					videoSize, 2);
			break;
		}

		return Result;
	}

	/**
	 * Rebuilds the transformation from its clip region, both scaling factors and position before
	 * queuing, and then blocks for the Boolean result.
	 */
	public boolean setVideoTransform(
			VideoTransformation transformation) {
		if (3 <= DEBUG_MODE)
			BDJTrace.info(new StringBuffer().append(
					"VideoTransformation: ").append(transformation)
					.toString());

		float[] scalingFactor = transformation.getScalingFactors();
		VideoTransformation transformCopy = new VideoTransformation(
				transformation.getClipRegion(), scalingFactor[0],
				scalingFactor[1], transformation.getVideoPosition());

		PlayListCommand pCommand = new PlayListCommand(Command_SetVideoTransformation,
				new Object[] { transformCopy });

		sendCommand(pCommand);
		pCommand.waitCommandFinished();

		boolean result = ((Boolean) pCommand.getResult()).booleanValue();

		if (3 <= DEBUG_MODE)
			BDJTrace.info(new StringBuffer().append(
					"VideoTransformation: ").append(transformation)
					.append(", result = ").append(result).toString());
		return result;
	}

	/**
	 * In Prefetched and Started it first tries to take the video device when this player is not
	 * its client. Prefetched only stores the transform. Started refuses while isPiPScalingValid is
	 * false; otherwise it stores the transform when no media is presented and returns plane 2's
	 * answer. Other states return false.
	 */
	private boolean setVideoTransformationImp(
			VideoTransformation transformation) {
		boolean Result = false;
		int nCurrentState = m_State.getState();
		switch (nCurrentState) {
		case Prefetched:
			if (HScreen.getDefaultHScreen().getDefaultHVideoDevice()
					.getClient() != this) {
				reserveHVideoDevice();
			}

			m_SelectedTransform = transformation;
			Result = true;
			break;
		case Started:
			if (HScreen.getDefaultHScreen().getDefaultHVideoDevice()
					.getClient() != this) {
				reserveHVideoDevice();
			}
			if (!isPiPScalingValid()) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"InvalidPiPConfiguration, setVideoTransformation(")
							.append(transformation).append(") = ").append(
									Result).toString());
				}
				return false;
			}

			if (!isMediaPresented()) {
				m_SelectedTransform = transformation;
			}
			Result = BDJPlaneControlHelper.setVideoTransformation(
					transformation, 2);
			break;
		default:
			break;
		}

		return Result;
	}

	/**
	 * Always checks compatibility; an incompatible playlist posts resource-unavailable and closes
	 * instead of starting.
	 */
	public void start() {
		if (!isCompatiblePlaylist(getCurrentPlayListID())) {
			m_EventManager.postResourceUnavailableEvent();
			close();
			return;
		}
		super.start();
	}

	/**
	 * Checks here only when prefetched loading is off, because otherwise prefetch already did.
	 */
	public void syncStart(Time at) {
		if ((!PrefetchedPlaylistLoading)
				&& (!isCompatiblePlaylist(getCurrentPlayListID()))) {
			m_EventManager.postResourceUnavailableEvent();
			close();
			return;
		}
		super.syncStart(at);
	}

	/**
	 * Used as the name prefix of the notifier threads and in traces.
	 */
	public String toString() {
		return new StringBuffer().append("PlayListPlayer@").append(
				Integer.toHexString(hashCode())).append("(").append(
				m_SourceLocator).append(")").toString();
	}

	/**
	 * Marks the device Lost only when it was Reserved and another client, or none, now holds it.
	 * The null check covers calls made after the event manager is gone.
	 */
	private void checkDeviceLost() {
		HVideoDevice VideoDevice = HScreen.getDefaultHScreen()
				.getDefaultHVideoDevice();
		synchronized (VideoDevice) {
			ResourceClient client = VideoDevice.getClient();
			if ((client != this) && (DeviceState_Reserved == m_DeviceState)) {
				m_DeviceState = DeviceState_Lost;
				if (null != m_EventManager)
					m_EventManager.postResourceWithdrawnEvent();
			}
		}
	}

	/**
	 * The aligned-subtitle event is posted only when its value is 0. On an item change, a sequence
	 * id of 255 is posted again, and an id outside 0..count-1 is reset to 255 and posted. For
	 * example, with 2 sequences an id of 3 becomes 255, while an id of 1 posts nothing.
	 */
	private void checkPost3DEvent(boolean bPlayItemChange, int nPlayItemID) {
		int nPlayListID = m_SourceLocator.getPlayListId();

		AlignedSubtitleControl ASControl = (AlignedSubtitleControl) getControl("org.blurayx.s3d.media.AlignedSubtitleControl");

		int nAlignedSubtitle = ASControl.getAlignedSubtitle();
		if (nAlignedSubtitle == 0) {
			m_EventManager.postAlignedSubtitleChangeEvent(ASControl,
					nAlignedSubtitle);
		}

		if (bPlayItemChange) {
			GraphicsOffsetSequenceControl GOSControl = (GraphicsOffsetSequenceControl) getControl("org.blurayx.s3d.media.GraphicsOffsetSequenceControl");

			int nSequenceID = GOSControl.getSequenceId();

			int nOffsetNumber = m_MediaHelper.getNumberOfOffsetSequenceId(
					nPlayListID, nPlayItemID);

			if (nSequenceID == 255) {
				m_EventManager.postGraphicsOffsetSequenceChangeEvent(
						GOSControl, nSequenceID);
			} else if ((nSequenceID < 0) || (nSequenceID >= nOffsetNumber)) {
				nSequenceID = 255;
				m_MediaHelper.setGraphicsOffsetSequenceId(nSequenceID);
				m_EventManager.postGraphicsOffsetSequenceChangeEvent(
						GOSControl, nSequenceID);
			}
		}
	}

	/**
	 * An id counts as valid when it lies in 0..count-1 or equals 255; with 0 sequences only 255
	 * passes. syncStartImp sets the id to 255 when this returns false.
	 */
	boolean checkGraphicsOffsetSeqIdValid() {
		int nPlayListID = getCurrentPlayListID();
		int nPlayItemID = getCurrentPlayItem();
		int nOffsetNumber = m_MediaHelper.getNumberOfOffsetSequenceId(
				nPlayListID, nPlayItemID);
		int nSequenceID = m_MediaHelper.getGraphicsOffsetSequenceId();

		boolean bIsValid = true;

		if (((nSequenceID < 0) || (nSequenceID >= nOffsetNumber))
				&& (nSequenceID != 255)) {
			bIsValid = false;
		}

		// Only a 3D playlist in 3D output mode can keep its sequence id
		if (m_MediaHelper.is3DPlayList(m_SourceLocator.getPlayListId())
				&& BDJPlaneControlHelper.is3DOutputMode() && bIsValid) {
			return true;
		}
		return false;
	}

	/**
	 * The base class closes first, and then plane 2's transformation goes back to default.
	 */
	public synchronized void close() {
		super.close();

		resetVideoTransform();
	}

	/**
	 * Compares plane 2's source rectangle with a destination sized to the stream resolution, and
	 * resets the transform when they no longer fit. A source with zero width or height skips every
	 * check.
	 */
	private void checkClearVideoSize(VideoAttribute videoAttr) {
		Dimension VideoResolution = videoAttr.getVideoResolution();
		Dimension VideoAspectRatio = videoAttr.getVideoAspectRatio();

		AWTVideoSize videoSize = BDJPlaneControlHelper
				.getAWTVideoSize(2);
		VideoTransformation videoTransform = BDJPlaneControlHelper
				.getVideoTransformation(2);
		boolean isUseVideoTransformation = BDJPlaneControlHelper
				.isVideoTransformation(2);
		boolean is1920x1080Res = HDeviceConfigurationHelper.isCurrentKeepResolution();

		Rectangle Dest = new Rectangle(0, 0, VideoResolution.width,
				VideoResolution.height);
		Rectangle newSrc = videoSize.getSource();
		if ((newSrc.height == 0)
				|| (newSrc.width == 0)) {
			return;
		}

		// Without keep-resolution, a reset happens when no transformation is in use and the
		// rectangles differ, or when there is no clip region and the destination is larger in
		// either dimension.
		if (!is1920x1080Res) {
			if ((!isUseVideoTransformation) && (!Dest.equals(newSrc))) {
				resetVideoTransform();
			} else if ((videoTransform.getClipRegion() == null)
					&& ((Dest.width > newSrc.width) || (Dest.height > newSrc.height))) {
				resetVideoTransform();
			}
		} else {
			// In keep-resolution mode the destination width is replaced for 480- and 576-line
			// streams: 852 or 1024 for 16:9, and 640 or 768 for 4:3. For example, a 720x480 16:9
			// stream gives 852x480, so a 720x480 source with no transformation in use is reset.
			if ((VideoAspectRatio.width == 16)
					&& (VideoAspectRatio.height == 9)) {
				if (VideoResolution.height == 480)
					Dest = new Rectangle(0, 0, 852, VideoResolution.height);
				else if (VideoResolution.height == 576) {
					Dest = new Rectangle(0, 0, 1024, VideoResolution.height);
				}
			}
			if ((VideoAspectRatio.width == 4) && (VideoAspectRatio.height == 3)) {
				if (VideoResolution.height == 480)
					Dest = new Rectangle(0, 0, 640, VideoResolution.height);
				else if (VideoResolution.height == 576) {
					Dest = new Rectangle(0, 0, 768, VideoResolution.height);
				}

			}

			if ((!isUseVideoTransformation) && (!Dest.equals(newSrc))) {
				resetVideoTransform();
			} else if ((videoTransform.getClipRegion() == null)
					&& ((Dest.width > newSrc.width) || (Dest.height > newSrc.height)))
				resetVideoTransform();
		}
	}

	private BDJPlaybackControl getPlayBackControl() {
		return (BDJPlaybackControl) m_ControlMap
				.get("org.bluray.media.PlaybackControl");
	}

	/**
	 * Each call starts its own non-daemon thread, so two calls can reach listeners in either
	 * order. The thread holds the list lock during callbacks and uses a snapshot array. Id 23
	 * passes the item (lParam1), 30 the mark (lParam1) and 28 the playlist (lParam2); any other id
	 * notifies nobody.
	 */
	private void postPlaybackEvent(final int nMessageID, final long lParam1,
			final long lParam2) {
		final Thread EventProcessor = new Thread(new Runnable() {
			public void run() {
				synchronized (PlayListPlayer.DSMCCStreamEventListener) {
					if (PlayListPlayer.DSMCCStreamEventListener.isEmpty())
						return;
					PlayListListener[] pListener = (PlayListListener[]) PlayListPlayer.DSMCCStreamEventListener
							.toArray(new PlayListListener[0]);

					for (int i = 0; i < pListener.length; ++i)
						switch (nMessageID) {
						case 23:
							pListener[i].updatePlayItemChange((int)lParam1);
							break;
						case 30:
							pListener[i].updatePlayMarkChange((int)lParam1);
							break;
						case 28:
							pListener[i].updatePlayListChange((int)lParam2);
							break;
						default:
							break;
						}
				}
			}
		}, new StringBuffer().append(this).append("-PostDSMCCStreamEvent")
				.toString());

		EventProcessor.setDaemon(false);
		EventProcessor.start();
	}

	/**
	 * Unlike checkPost3DEvent, this posts both 3D events with their current values
	 * unconditionally; it is used when playback first begins.
	 */
	private void post3DEvent() {
		AlignedSubtitleControl ASControl = (AlignedSubtitleControl) getControl("org.blurayx.s3d.media.AlignedSubtitleControl");

		int nAlignedSubtitle = ASControl.getAlignedSubtitle();
		m_EventManager.postAlignedSubtitleChangeEvent(ASControl,
				nAlignedSubtitle);

		GraphicsOffsetSequenceControl GOSControl = (GraphicsOffsetSequenceControl) getControl("org.blurayx.s3d.media.GraphicsOffsetSequenceControl");

		int nSequenceID = GOSControl.getSequenceId();
		m_EventManager.postGraphicsOffsetSequenceChangeEvent(GOSControl,
				nSequenceID);
	}

	/**
	 * Prefetches the playlist, then makes sure the decoder holds the codec pair it needs. An empty
	 * source, a failed prefetch or the combo-decoder registry setting ends the method before any
	 * codec work. The helper returns three numbers: primary codec, secondary codec and a
	 * same-as-current flag. bCanBreak is passed on to waitForCodecChanged.
	 */
	private void prefetchPlayList(boolean bCanBreak) {
		if (null == m_SourceLocator) {
			if (5 <= DEBUG_MODE)
				BDJTrace.error("Source locator is null!");
			return;
		}

		int nPlayList = m_SourceLocator.getPlayListId();

		if (5 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append(
					"Start to prefetch playlist ").append(nPlayList).append(
					", canBreak = ").append(bCanBreak).toString());
		}

		if (!m_MediaHelper.prefetchPlayList(nPlayList)) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.error(new StringBuffer().append(
						"Can't prefetch PlayList ").append(nPlayList)
						.toString());
			}

			return;
		}

		if (RegistryHelper.isUseComboDec()) {
			return;
		}

		long lStartTime = getMediaStartTime();
		int[] codec = m_MediaHelper.getVideoStreamCodec(
				nPlayList, m_SourceLocator.getSecondaryVideoStreamNumber(), lStartTime);

		if (null == codec) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.error("Can't get video codec");
			}
			return;
		}
		// Anything other than exactly three entries is treated as no answer.
		if (3 != codec.length) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.error("Can't get video codec");
			}
			return;
		}

		// Only the primary codec values 36865, 36866 and 36867 are accepted; any other value stops
		// before the codec is set or recorded.
		if ((36865 != codec[0]) && (36866 != codec[0])
				&& (36867 != codec[0])) {
			if (5 <= DEBUG_MODE)
				BDJTrace.error("Can't get valid primary video codec");
			return;
		}

		if (5 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append(
					"MainVideoCodec: ").append(
					BDJMediaControlHelper.getVideoCodecName(codec[0]))
					.append(", SubVideoCodec: ").append(
							BDJMediaControlHelper
									.getVideoCodecName(codec[1]))
					.append(", Same as current: ").append(codec[2])
					.toString());
		}

		// A switch is needed when the helper reports the codecs differ, or when a recorded codec
		// differs from the new one. For example, a recorded primary of 36865 and a new one of
		// 36866 forces a switch even if the flag is non-zero.
		if ((0 == codec[2])
				|| ((0 != MAIN_VIDEO_STREAM_CODEC) && (MAIN_VIDEO_STREAM_CODEC != codec[0]))
				|| ((0 != SUB_VIDEO_STREAM_CODEC) && (SUB_VIDEO_STREAM_CODEC != codec[1]))) {
			// The player manager is told before the switch; it must later receive
			// notifyCodecChanged on the failure path.
			PlayerManager.getInstance().notifyPrepareCodecChange();
			boolean bReturnValue = false;
			try {
				bReturnValue = m_MediaHelper.setVideoCodec(codec[0], codec[1]);

				if (bReturnValue) {
					waitForCodecChanged(bCanBreak);
				}
			} catch (Exception e) {
				if (1 <= DEBUG_MODE) {
					BDJTrace.printStack(e.getStackTrace());
				}
			} finally {
				// Runs after an exception too, so a failed or throwing setVideoCodec always tells
				// the manager and leaves the recorded codecs unchanged; a true result skips this
				// block.
				if (!bReturnValue) {
					PlayerManager.getInstance()
							.notifyCodecChanged();

					if (5 <= DEBUG_MODE) {
						BDJTrace.error("setVideoCodec failed");
					}

					return;
				}
			}
		}

		// Recorded only after success or when no switch was needed, so the next prefetch compares
		// against what the decoder holds.
		MAIN_VIDEO_STREAM_CODEC = codec[0];
		SUB_VIDEO_STREAM_CODEC = codec[1];

		if (5 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append(
					"End to prefetch playlist ").append(nPlayList).append(
					", canBreak = ").append(bCanBreak).toString());
		}
	}

	/**
	 * Holds the player lock so a close cannot run between the closed check and the stop. A closed
	 * player, including one whose context was disposed or whose resource was withdrawn, posts
	 * nothing; otherwise it stops with reason 1002 at the starved time.
	 */
	private void processDataStarvedEvent(int nPlayItemID, long lTime) {
		synchronized (this) {
			if (isClosed()) {
				if (5 <= DEBUG_MODE) {
					BDJTrace
							.info("Controller is inactive, so it's unnecessary to post event");
				}

				return;
			}
			if (5 <= DEBUG_MODE) {
				long lResult = m_MediaHelper.getPlayListInfo(
						4098, m_SourceLocator.getPlayListId(),
						new long[] { nPlayItemID, InvalidPlayMarkID });

				BDJTrace.info(new StringBuffer().append(
						"Starved PlayItem = ").append(nPlayItemID).append(
						", PlayItem time = ").append(lResult).append(
						", starved time = ").append(lTime).toString());
			}

			// With reason 1002, stopImp leaves planes 2 and 3 active.
			stop(1002, lTime);
		}
	}

	/**
	 * Holds the player lock while comparing against the current playlist; an event for a previous
	 * playlist is dropped so a finished earlier playlist cannot end the current one.
	 */
	private void processEndOfMediaEvent(int nCurrentPlayListID, long lTime) {
		synchronized (this) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append("Current PlayList(")
						.append(getCurrentPlayListID()).append(") ").append(
								"receive PlayList(").append(nCurrentPlayListID)
						.append(") <ENDOFMEDIA> at Time(").append(lTime)
						.append(")").toString());
			}

			if (nCurrentPlayListID != getCurrentPlayListID()) {
				if (5 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"Event doesn't match current PlayList, ").append(
							"BD-J system won't post this event to application")
							.toString());
				}

				return;
			}
			handleEndOfMedia(lTime);
		}
	}

	/**
	 * Looks up selector 4100 for the given item. The changed event is posted, and the new value
	 * stored, only when the value differs from the last one; a -1 answer changes nothing.
	 */
	private void processMaskedUOTableChange(int nPlayListID, int nPlayItemID) {
		long lUOPs = m_MediaHelper.getPlayListInfo(
				4100, nPlayListID, new long[] { nPlayItemID });
		if (-1L == lUOPs) {
			if (5 <= DEBUG_MODE)
				BDJTrace.info("Can't get MaskedUOTable");
		} else {
			if (m_MaskedUOTable != lUOPs) {
				m_EventManager.postUOMaskTableChangedEvent((UOMaskTableControl) m_ControlMap
						.get("org.bluray.media.UOMaskTableControl"));
				m_MaskedUOTable = lUOPs;
			}
		}
	}

	/**
	 * Once media is on screen the planes hold the live size and transform, so pending values are
	 * dropped before the base class is notified.
	 */
	protected void notifyMediaPresented() {
		m_CurrentSize = null;
		m_SelectedTransform = null;
		super.notifyMediaPresented();
	}

	/**
	 * Calls notifyPresentationChanged only when the playlist id differs from the previous one and
	 * the previous is not the initial -3. For example, first playback of playlist 5 just records
	 * 5, and a later switch to 7 notifies.
	 */
	private void processPlaybackChange(int nPlayListID, int nPlayItemID) {
		if (nPlayListID != m_PreviousPlayListID) {
			if (InvalidPlayListID != m_PreviousPlayListID) {
				BDJAppManager.getInstance().notifyPresentationChanged();
			}

			m_PreviousPlayListID = nPlayListID;
		}

		notifyMediaPresented();

		m_bPlayAtBeginning = false;

		if (5 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("Current PlayList(")
					.append(m_SourceLocator.getPlayListId()).append(") ")
					.append("receives event <PLAYBACK_CHANGE>:PlayList(")
					.append(nPlayListID).append("), PlayItem(").append(
							nPlayItemID).append(") ").toString());
		}

		SIManagerImp.notifyServiceComponentChange(BDJAppManager
				.getInstance().getCurrentTitleNumber(), nPlayListID,
				nPlayItemID);

		post3DEvent();
	}

	/**
	 * Drops events for other playlists and repeats of the last item. The playback-item event is
	 * posted only for the first item since start or at a rate of exactly 1.0; during 2x play it is
	 * skipped but the media-select event still goes out. Subtitles are reported available when
	 * either stream kind 5 or 6 has a count above 0.
	 */
	private void processPlayItemChange(BDLocator locator) {
		int nCurrentPlayListID = getCurrentPlayListID();
		int nPlayListID = locator.getPlayListId();
		int nPlayItemID = locator.getPlayItemId();

		if (nPlayListID != nCurrentPlayListID) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append(
						"Event Not Match!! Current PlayList ").append(
						nCurrentPlayListID).append(
						" receive <PlayItemChange> of PlayList ").append(
						nPlayListID).toString());
			}

			return;
		}
		if (5 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("Receive PlayItem ")
					.append(nPlayItemID).append(" changes").toString());
		}

		if (m_PreviousPlayItemID == nPlayItemID) {
			return;
		}

		m_LocatorRecord = new StringBuffer().append(".ITEM:").append(
				nPlayItemID).toString();

		if ((InvalidPlayItemID == m_PreviousPlayItemID) || (1.0F == m_MediaRate)) {
			m_EventManager.postPlaybackPlayItemEvent(
					getPlayBackControl(), nPlayItemID);
		} else if (5 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append(
					"Current media rate = ").append(m_MediaRate).append(
					", ignore event").toString());
		}
		m_EventManager
				.postMediaSelectSucceededEvent(new BDLocator[] { locator });

		m_PreviousPlayItemID = nPlayItemID;

		BDJAppManager.getInstance().notifyPresentationChanged();

		SIManagerImp.notifyServiceComponentChange(BDJAppManager
				.getInstance().getCurrentTitleNumber(), nPlayListID,
				nPlayItemID);
		if ((0 >= m_MediaHelper.getNumberOfStreams(
				5, nPlayListID, nPlayItemID))
				&& (0 >= m_MediaHelper.getNumberOfStreams(
						6, nPlayListID, nPlayItemID))) {
			m_EventManager.postSubtitleNotAvailableEvent();
		} else {
			m_EventManager.postSubtitleAvailableEvent();
		}

		processMaskedUOTableChange(nPlayListID, nPlayItemID);

		checkPost3DEvent(true, nPlayItemID);
	}

	/**
	 * Uses the same rate rule as item changes, and listeners are also skipped for random and
	 * shuffle playback. The mark is recorded even when no event is sent, so the next mark is
	 * compared against it.
	 */
	private void processPlayMarkChange(int nPlayMarkID, boolean bSkipToMark) {
		if (5 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("Mark change from ")
					.append(m_PreviousMarkID).append(" to ").append(
							nPlayMarkID).toString());
		}

		m_LocatorRecord = new StringBuffer().append(".MARK:").append(
				nPlayMarkID).toString();

		if ((InvalidPlayMarkID == m_PreviousMarkID) || (1.0F == m_MediaRate)) {
			if ((PLAYBACK_TYPE_RANDOM != m_CurrentPlaybackType)
					&& (PLAYBACK_TYPE_SHUFFLE != m_CurrentPlaybackType)) {
				if (5 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"post DSMCCStreamEvent - ").append("MarkChange")
							.toString());
				}

				// Id 30 here selects the mark branch of the notifier thread, not the stop-at-time
				// meaning it has in doReceiveEvent.
				postPlaybackEvent(30, nPlayMarkID, 0L);
			}

			m_EventManager.postPlaybackMarkEvent(
					getPlayBackControl(), nPlayMarkID);
		}
		m_PreviousMarkID = nPlayMarkID;
	}

	/**
	 * Holds the player lock; a matching playlist is stopped with reason 1001 at the reported time,
	 * which also makes stopImp release planes 2 and 3.
	 */
	private void processReachAutoStopTimeEvent(int nCurrentPlayListID,
			long lTime) {
		synchronized (this) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append("Current PlayList(")
						.append(getCurrentPlayListID()).append(") reaches ").append(
								"PlayList(").append(nCurrentPlayListID).append(
								") ").append("AutoStopTime(").append(
								nCurrentPlayListID).append(")").toString());
			}

			if (nCurrentPlayListID != getCurrentPlayListID()) {
				if (5 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"Event doesn't match current PlayList, ").append(
							"BD-J system won't stop this playlist automatically!")
							.toString());
				}

				return;
			}

			if (5 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append("Media time dif = ")
						.append(lTime - m_StopTime.getNanoseconds()).toString());
			}

			stop(1001, lTime);
		}
	}

	private void processStopEvent(int nCurrentPlayListID, long lTime) {
		synchronized (this) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append("Current PlayList(")
						.append(getCurrentPlayListID()).append(") ").append(
								"receive PlayList(").append(nCurrentPlayListID)
						.append(") ").append("<").append("STOP").append(
								"> at Time(").append(lTime).append(")")
						.toString());
			}

			if (nCurrentPlayListID != getCurrentPlayListID()) {
				if (5 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"Event doesn't match current PlayList, ").append(
							"BD-J system won't post this event to application")
							.toString());
				}

				return;
			}

			if (isClosed()) {
				if (5 <= DEBUG_MODE) {
					BDJTrace.info(new StringBuffer().append(
							"Controller is inactive, ").append(
							"so it's unnecessary to post event").toString());
				}

				return;
			}
		}
	}

	/**
	 * A display flag of 0 means no subtitle is selected; any other value posts a selected event,
	 * and the stream number is used only in the trace.
	 */
	private void processSTStateChange(int nDisplay, int nStreamNum) {
		if (0 == nDisplay) {
			if (5 <= DEBUG_MODE) {
				BDJTrace.info("subtitle not selected");
			}
			m_EventManager.postSubtitleNotSelectedEvent();
		} else {
			if (5 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append("Subtitle stream ")
						.append(nStreamNum).append(" is selected").toString());
			}
			m_EventManager.postSubtitleSelectedEvent();
		}
	}

	/**
	 * Falls back to 1920x1080 at 16:9 when no attribute is available; only a real attribute runs
	 * checkClearVideoSize. The size and 3D flag are then reported to the device configuration, and
	 * any pending size and transform are reapplied. syncStartImp calls this before its PiP check.
	 */
	private void setVideoSize() {
		Dimension VideoResolution = null;
		Dimension VideoAspectRatio = null;
		VideoAttribute videoAttr = getVideoAttribute();
		if (null != videoAttr) {
			VideoResolution = videoAttr.getVideoResolution();
			VideoAspectRatio = videoAttr.getVideoAspectRatio();

			checkClearVideoSize(videoAttr);
		} else {
			if (5 <= DEBUG_MODE)
				BDJTrace.error("Can't get source video size!");
			VideoResolution = new Dimension(1920, 1080);
			VideoAspectRatio = new Dimension(16, 9);
		}

		boolean b3DPlayList = BDJMediaControlHelper
				.getInstance().is3DPlayList(
						m_SourceLocator.getPlayListId());

		HDeviceConfigurationHelper.handleHDeviceConfigChange(
				VideoResolution.width, VideoResolution.height,
				VideoAspectRatio.width, VideoAspectRatio.height,
				b3DPlayList ? 1 : 0);

		PlayListVideoSizeControl psc = (PlayListVideoSizeControl) m_ControlMap
				.get("javax.tv.media.AWTVideoSizeControl");
		if (null != psc) {
			psc.applySetting(m_CurrentSize);
		}

		PlaylistBackgroundVideoControl pvp = (PlaylistBackgroundVideoControl) m_ControlMap
				.get("org.dvb.media.BackgroundVideoPresentationControl");
		if (null != pvp)
			pvp.applyVideoTransformation(m_SelectedTransform);
	}

	/**
	 * Selector 4098 turns the (item, mark) pair into a media time. In Prefetched only the start
	 * time moves, and a -1 lookup returns false.
	 */
	private boolean skipToTimeImp(int nPlayItem, int nPlayMark) {
		boolean bResult = false;

		long lResult = m_MediaHelper.getPlayListInfo(
				4098, m_SourceLocator.getPlayListId(),
				new long[] { nPlayItem, nPlayMark });

		int nCurrentState = m_State.getState();
		switch (nCurrentState) {
		case Prefetched:
			if (-1L == lResult) {
				bResult = false;
			} else {
				setMediaStartTime(lResult);
				bResult = true;
			}
			break;
		case Started:
			// Kept so a failed native jump can restore the start time that was set beforehand.
			long backup = getMediaStartTime();

			// A jump from the still state first resumes at rate 1.0 and posts the rate change.
			if (m_MediaHelper.isStillState()) {
				m_MediaRate = setRateImp(1.0F);
				m_EventManager.postRateChangeEvent(m_MediaRate);
			}

			int nResult;
			// The item wins when both are given; with neither given it returns false without
			// touching the start time.
			if (InvalidPlayItemID != nPlayItem) {
				setMediaStartTime(lResult);
				nResult = m_MediaHelper
						.linkPlayItemInPlayList(nPlayItem);
			} else {
				if (InvalidPlayMarkID != nPlayMark) {
					setMediaStartTime(lResult);
					nResult = m_MediaHelper
							.skipToMark(nPlayMark);
				} else {
					bResult = false;
					break;
				}

			}

			if (!MediaErrorHandler.isSucceeded(nResult)) {
				setMediaStartTime(backup);
				bResult = false;
			} else {
				bResult = true;
			}
			break;
		default:
			bResult = false;
			break;
		}

		return bResult;
	}

	private void syncMediaTime(long NanoSecond) {
		m_MediaHelper.syncMediaTime(NanoSecond);
	}

	/**
	 * Several interface names map to one instance, so getControl under any of those names returns
	 * the same object. The media-time event control registered here is the one the constructor
	 * reads back.
	 */
	protected void createControls() {
		m_ControlMap.put("org.bluray.media.AngleControl",
				new BDJAngleControl(this, m_EventManager));
		m_ControlMap.put("org.bluray.media.PlaybackControl",
				new BDJPlaybackControl(this, m_EventManager));
		m_ControlMap.put("org.bluray.media.PlayListChangeControl", new BDJPlayListChangControl(
				this));

		BDJPrimaryAudioControl PAControl = new BDJPrimaryAudioControl(this,
				m_EventManager);

		m_ControlMap.put("org.bluray.media.PrimaryAudioControl", PAControl);

		m_ControlMap.put("org.davic.media.AudioLanguageControl", PAControl);

		m_ControlMap.put("org.davic.media.LanguageControl", PAControl);

		m_ControlMap.put("org.bluray.media.AudioControl", PAControl);

		BDJSubtitlingControl SControl = new BDJSubtitlingControl(this,
				m_EventManager);

		m_ControlMap.put("org.bluray.media.SubtitlingControl", SControl);

		m_ControlMap.put("org.davic.media.SubtitlingLanguageControl", SControl);

		m_ControlMap.put("org.dvb.media.SubtitlingEventControl", SControl);

		m_ControlMap.put("org.bluray.media.AsynchronousPiPControl",
				new BDJAsynchronousPiPControl(this, m_EventManager));

		m_ControlMap.put("org.bluray.media.AudioMetadataControl",
				new BDJAudioMetadataControl(this));

		BDJOverallGainControl OGControl = new BDJOverallGainControl(this,
				m_EventManager);

		m_ControlMap.put("org.bluray.media.OverallGainControl", OGControl);

		m_ControlMap.put("javax.media.GainControl", OGControl);

		m_ControlMap.put("org.bluray.media.PanningControl",
				new BDJSecondaryPanningControl(this, m_EventManager));

		m_ControlMap.put("org.bluray.media.PiPControl",
				new BDJPiPControl(this, m_EventManager));

		m_ControlMap.put("org.bluray.media.PrimaryGainControl",
				new BDJPrimaryGainControl(this, m_EventManager));

		m_ControlMap.put("org.bluray.media.SecondaryAudioControl",
				new BDJSecondaryAudioControl(this, m_EventManager));

		m_ControlMap.put("org.bluray.media.SecondaryGainControl",
				new BDJSecondaryGainControl(this, m_EventManager));

		m_ControlMap.put("org.bluray.media.UOMaskTableControl",
				new BDJUOMaskTableControl(this, m_EventManager));

		m_ControlMap.put("javax.tv.media.AWTVideoSizeControl",
				new PlayListVideoSizeControl(this));

		PlaylistBackgroundVideoControl pvp = new PlaylistBackgroundVideoControl(
				this);

		m_ControlMap.put("org.dvb.media.BackgroundVideoPresentationControl", pvp);

		m_ControlMap.put("org.dvb.media.VideoPresentationControl", pvp);

		m_ControlMap.put("org.dvb.media.VideoFormatControl",
				new BDJVideoFormatControl(this, m_EventManager));

		BDJDVBMediaSelectControl DVBMSControl = new BDJDVBMediaSelectControl(
				m_EventManager, this);

		m_ControlMap.put("org.dvb.media.DVBMediaSelectControl", DVBMSControl);

		m_ControlMap.put("javax.tv.media.MediaSelectControl", DVBMSControl);

		m_ControlMap.put("org.davic.media.MediaTimePositionControl",
				new PlayListMediaTimePositionControl(this, m_EventManager));

		m_ControlMap.put("org.davic.media.MediaTimeEventControl",
				new PlayListMediaTimeEventControl(this));

		m_ControlMap.put("org.blurayx.s3d.media.GraphicsOffsetSequenceControl",
				new BDJGraphicsOffsetSequenceControl(this, m_EventManager));

		m_ControlMap.put("org.blurayx.s3d.media.AlignedSubtitleControl",
				new BDJAlignedSubtitleControl(this, m_EventManager));
	}

	/**
	 * Releases the video device only when this player holds it, then lets checkDeviceLost update
	 * m_DeviceState. The native resource is freed only when a resource id was assigned.
	 */
	protected void deallocateImp() {
		HVideoDevice VideoDevice = HScreen.getDefaultHScreen()
				.getDefaultHVideoDevice();
		if (VideoDevice.getClient() == this) {
			VideoDevice.releaseDevice();

			checkDeviceLost();
		}

		if (-1 != m_ResourceID) {
			boolean bResult = m_MediaHelper.deallocate(1);

			if ((!bResult) && (4 <= DEBUG_MODE))
				BDJTrace.error("deallocate failed!");
		}
	}

	/**
	 * Only PlayListCommand objects run here; any other command type is ignored.
	 */
	protected void executeCommand(BasicPlayer.BasicCommand pCommand) {
		if ((pCommand instanceof PlayListCommand))
			((PlayListCommand) pCommand).execute();
	}

	/**
	 * Selector 4098 with the locator's item and mark gives the start time; no source gives 0, and
	 * a -1 lookup is also turned into 0.
	 */
	protected long getDefaultMediaStartTime() {
		long MediaTime = 0L;

		if (null == m_SourceLocator) {
			MediaTime = 0L;
		} else {
			MediaTime = m_MediaHelper.getPlayListInfo(4098, m_SourceLocator.getPlayListId(),
						new long[] { m_SourceLocator.getPlayItemId(), m_SourceLocator.getMarkId() });
		}

		if (-1L == MediaTime) {
			if (4 <= DEBUG_MODE)
				BDJTrace.error("Can't get default media start time so return 0");
			return 0L;
		}

		if (4 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append(
					"default media start time = ").append(MediaTime)
					.toString());
		}

		return MediaTime;
	}

	/**
	 * A -1 lookup becomes the base class's unknown duration.
	 */
	protected long getDurationImp() {
		long lDuration = m_MediaHelper
				.getPlayListInfo(
						4097,
						getCurrentPlayListID(),
						null);
		if (-1L == lDuration) {
			return DURATION_UNKNOWN.getNanoseconds();
		}
		return lDuration;
	}

	protected long getMediaTimeImp() {
		return m_MediaHelper.getCurrentMediaNanosecond();
	}

	/**
	 * Unknown until a source is set.
	 */
	protected long getStartLatencyImp() {
		long latency = DURATION_UNKNOWN.getNanoseconds();

		if (null != m_SourceLocator) {
			long nPiPNumber = m_MediaHelper.getNumberOfStreams(3, m_SourceLocator
					.getPlayListId(), getCurrentPlayItem());

			if ((1L <= nPiPNumber)
					&& (m_MediaHelper.getPiPDisplay())) {
				latency = DefaultLatencyWithPiP;
			} else {
				latency = DefaultLatency;
			}
		}
		if (4 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("latency = ").append(
					latency).toString());
		}

		return latency;
	}

	/**
	 * No AWT component; video is shown on the video plane instead.
	 */
	protected Component getVisualComponentImp() {
		return null;
	}

	/**
	 * Also counts the player as closed when the current xlet context is disposed or the resource
	 * is withdrawn. The event handlers use this wider test, while stop() and stop(int, long) use
	 * the base test, so a withdrawn player can still be stopped.
	 */
	protected synchronized boolean isClosed() {
		boolean bClosed = super.isClosed();

		if (!bClosed) {
			MainXletContext currentContext = MainXletContext.getCurrentContext();

			if (null != currentContext) {
				if (currentContext.isDisposed()) {
					bClosed = true;

					if (4 <= DEBUG_MODE) {
						BDJTrace.info("context is disposed, closed = true");
					}
				} else if (isResourceWithdrawn()) {
					bClosed = true;

					if (4 <= DEBUG_MODE) {
						BDJTrace.info("resource withdrawn, closed = true");
					}
				}
			}
		}
		return bClosed;
	}

	/**
	 * Order matters: the device is reserved and the native time synced before the playlist
	 * prefetch and possible codec switch.
	 */
	protected void prefetchImp() {
		reserveHVideoDevice();
		syncMediaTime(getMediaStartTime());
		prefetchPlayList(true);
	}

	/**
	 * A factor of 0 enters the still state unless the rate is already 0. Any other factor first
	 * leaves the still state when the rate is 0, then sets the rate and returns what the helper
	 * now reports. For example, going from 0 to 2.0 unfreezes, sets 2.0 and returns the rate
	 * actually reached.
	 */
	protected float setRateImp(float factor) {
		if (m_IsIgnoreSetRate) {
			return factor;
		}

		if (factor == 0.0F) {
			if (getRate() == 0.0F) {
				return 0.0F;
			}
			BDJStill(true);

			return 0.0F;
		}
		if (getRate() == 0.0F) {
			BDJStill(false);
		}

		int nResult = m_MediaHelper.setRate(factor);
		MediaErrorHandler.errorTrace(nResult);

		return getRate();
	}

	/**
	 * Rejects sources that are not playlist locators with IncompatibleSourceException, and missing
	 * or inaccessible playlists with IOException. On success it stores the locator, deactivates
	 * planes 2 and 3 if a resource is held, and refreshes the UO mask.
	 */
	protected void setSourceImp(DataSource source) throws IOException,
			IncompatibleSourceException {
		int nTitleNumber = BDJAppManager.getInstance()
				.getCurrentTitleNumber();

		if (Prefetched == m_State.getState()) {
			syncMediaTime(getMediaStartTime());
		}

		String sLocator = source.getLocator().toExternalForm();

		if (4 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("Locator = ").append(sLocator)
					.append(", current title = ").append(nTitleNumber).toString());
		}

		BDJBDLocator locator = null;
		try {
			locator = new BDJBDLocator(sLocator);
			if (!locator.isPlayListItem()) {
				if (1 <= DEBUG_MODE)
					BDJTrace.info("source is not a playlist, throw a IncompatibleSourceException");
				throw new IncompatibleSourceException(
						"Source should be a playlist");
			}

			// The record stays empty when the locator names neither an item nor a mark; an item
			// takes precedence over a mark.
			m_LocatorRecord = "";
			if (locator.getPlayItemId() != -1)
				m_LocatorRecord = new StringBuffer().append(".ITEM:").append(
						locator.getPlayItemId()).toString();
			else if (locator.getMarkId() != -1) {
				m_LocatorRecord = new StringBuffer().append(".MARK:").append(
						locator.getMarkId()).toString();
			}
			boolean bResult;
			int nPlayListID = locator.getPlayListId();

			bResult = m_MediaHelper
					.isPlayListExist(nPlayListID);

			if (!bResult) {
				// The message stays empty unless DEBUG_MODE is at least 1, because it is built
				// only inside the trace call.
				String message = "";
				if (1 <= DEBUG_MODE) {
					BDJTrace.info(message = new StringBuffer().append(
							"IOException: PlayList(").append(nPlayListID)
							.append(") doesn't exist").toString());
				}
				throw new IOException(message);
			}

			// Unless the registry says to ignore security, the current title must be allowed to
			// access the playlist.
			if (!RegistryHelper.isIgnoreSecurity()) {

				bResult = BDJTitleInfoHelper.checkPlayListAccessible(nTitleNumber, nPlayListID);
				if (!bResult) {
					String message = "";
					if (1 <= DEBUG_MODE) {
						BDJTrace
								.info(message = new StringBuffer()
										.append("IOException: Can't access PlayList(")
										.append(nPlayListID).append(
												"), current title = ").append(
												nTitleNumber).append(
												", AppBindingType(").append(
												MainXletContext.getCurrentContext()
														.getAppBindingType())
										.append(")").toString());
					}

					throw new IOException(message);
				}
			}
		} catch (InvalidLocatorException e) {
			if (1 <= DEBUG_MODE) {
				BDJTrace.info(new StringBuffer().append("Invalid locator = ")
						.append(sLocator).toString());
				BDJTrace.printStack(e.getStackTrace());
			}
			throw new IncompatibleSourceException(sLocator);
		}

		m_SourceLocator = locator;

		if (m_ResourceID != -1) {
			BDJPlaneControlHelper.inactivatePlane(3);
			BDJPlaneControlHelper.inactivatePlane(2);
		}
		// Uses item 0 when the locator names no item.
		processMaskedUOTableChange(m_SourceLocator.getPlayListId(),
				m_SourceLocator.getPlayItemId() != -1 ? m_SourceLocator
						.getPlayItemId() : 0);
	}

	/**
	 * Passes the stop time in nanoseconds to the native side; an error code is only traced.
	 */
	protected void setStopTimeImp(Time stopTime) {
		int nResult = m_MediaHelper.setPlayListStopTime(stopTime
				.getNanoseconds());
		MediaErrorHandler.errorTrace(nResult);
	}

	/**
	 * Ignored only when the base class is closed. When the resource is withdrawn and the player is
	 * not Started or is already stopping, it proceeds only with the autoresume property set to
	 * "YES", first raising a ResourceReturned event (id 31). It then stops with reason 1004 at the
	 * current media time.
	 */
	public void stop() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: stop");
		}
		if (super.isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore stop request");
			}
			return;
		}

		if (isResourceWithdrawn()
				&& ((m_State.getState() != Started) || (m_IsStopping))) {
			if (!"YES".equals(System.getProperty("bluray.video.autoresume"))) {
				return;
			}
			receiveEvent(31, "0", null);

			if (3 <= DEBUG_MODE) {
				BDJTrace
						.info("ResourceWithdrawn and support video autoresume, so we still allow this stop request");
			}
		}

		stop(1004, getMediaNanoseconds());

		if (3 <= DEBUG_MODE)
			BDJTrace.info("Request: stop end");
	}

	/**
	 * Skips the stop when the base class is already closed, so the event handlers cannot stop a
	 * closed player.
	 */
	protected void stop(int eReason, long lTime) {
		if (super.isClosed()) {
			return;
		}
		super.stop(eReason, lTime);
	}

	/**
	 * Video playback is switched off and the native playlist stopped. Planes 2 and 3 stay active
	 * for reasons 1002, 1005 and 1006 and are deactivated for every other reason.
	 */
	protected void stopImp(int nReason) {
		FAAManager.getInstance().setVideoPlayback(false);
		int nResult = m_MediaHelper.stopPlayList();
		MediaErrorHandler.errorTrace(nResult);

		if ((nReason != 1006 && nReason != 1005)
				&& (nReason != 1002)) {
			BDJPlaneControlHelper.inactivatePlane(3);
			BDJPlaneControlHelper.inactivatePlane(2);
		}
	}

	/**
	 * A time of -1 means start immediately and leaves lTime at -1; any other value resets the time
	 * base offset and maps the time to the navigation clock. Item and mark history are reset, and
	 * size, PiP, prefetch and offset sequence are handled before native playback begins.
	 */
	protected boolean syncStartImp(long TValue) {
		if (null == m_SourceLocator) {
			if (4 <= DEBUG_MODE)
				BDJTrace.error("Why source locator is null?");
			return false;
		}

		long lTime = -1L;
		if (-1L != TValue)
		{
			m_TimeBase.resetOffset();
			lTime = m_TimeBase.mapToNavSystemClock(TValue);
		}

		if (4 <= DEBUG_MODE) {
			BDJTrace.info(new StringBuffer().append("start time = ").append(
					lTime).toString());
		}

		m_bPlayAtBeginning = true;

		m_CurrentPlaybackType = m_MediaHelper.getPlayListPlaybackType(m_SourceLocator
						.getPlayListId());

		m_PreviousMarkID = InvalidPlayMarkID;
		m_PreviousPlayItemID = InvalidPlayItemID;

		setVideoSize();

		if (!isPiPConfigurationValid()) {
			m_EventManager.postResourceUnavailableEvent();
			return false;
		}

		// Media-time notifications are refreshed before playback begins, so they are in place for
		// the new run.
		m_MediaTimeEventControl.refreshMediaTimeNotification();

		prefetchPlayList(true);

		if (!checkGraphicsOffsetSeqIdValid()) {
			m_MediaHelper.setGraphicsOffsetSequenceId(255);
		}

		int nResult = -1;
		// A start time of 0 starts from the locator's mark or item; any other value starts at that
		// media time.
		if (0L == getMediaStartTime()) {
			nResult = m_MediaHelper.playPlayList(m_SourceLocator
					.getPlayListId(), m_SourceLocator.getMarkId(), m_SourceLocator
					.getPlayItemId(), m_SourceLocator.getPrimaryVideoStreamNumber(), m_SourceLocator
					.getPrimaryAudioStreamNumber(),
					m_SourceLocator.getSecondaryVideoStreamNumber(),
					m_SourceLocator.getSecondaryAudioStreamNumber(),
					m_SourceLocator.getPGTextStreamNumber(), lTime);
		} else {
			nResult = m_MediaHelper.playPlayListAtTime(m_SourceLocator
							.getPlayListId(), m_SourceLocator.getPrimaryVideoStreamNumber(), m_SourceLocator
							.getPrimaryAudioStreamNumber(),
							m_SourceLocator.getSecondaryVideoStreamNumber(),
							m_SourceLocator.getSecondaryAudioStreamNumber(),
							m_SourceLocator.getPGTextStreamNumber(),
							getMediaStartTime(), lTime);
		}

		if (0 > nResult) {
			if (1 <= DEBUG_MODE)
				BDJTrace.error("Can't play the playlist!");
			return false;
		}
		FAAManager.getInstance().setVideoPlayback(true);
		try {
			m_SourceLocator = new BDJBDLocator(new StringBuffer().append(
					"bd://PLAYLIST:").append(
					StringUtil.toZeroPadString(m_SourceLocator
							.getPlayListId(), 5)).toString());
		} catch (InvalidLocatorException e) {
			if (1 <= DEBUG_MODE)
				BDJTrace.printStack(e.getStackTrace());
		}
		return true;
	}

	public void setIgnoreSetRate(boolean bIgnore) {
		m_IsIgnoreSetRate = bIgnore;
	}

	/**
	 * Waits in one-second slices while the player manager reports a rate change;
	 * notifyRateChangeCompleted wakes it early. It returns true when the wait is broken by
	 * stopping or aborting; an interrupt is traced and the loop continues.
	 */
	protected boolean waitForRateChangeCompleted() {
		synchronized (m_Rate0Lock) {
			while (PlayerManager.getInstance().isRateChanging()) {
				if ((m_IsStopping) || (m_AbortOperation)) {
					return true;
				}
				try {
					if (4 <= DEBUG_MODE)
						BDJTrace.info("Wait for setting rate 0");
					m_Rate0Lock.wait(1000L);
				} catch (InterruptedException e) {
					if (1 <= DEBUG_MODE)
						BDJTrace.printStack(e.getStackTrace());
				}
			}
		}

		return false;
	}

	protected void notifyRateChangeCompleted() {
		synchronized (m_Rate0Lock) {
			m_Rate0Lock.notifyAll();
		}
	}

	/**
	 * Freezing sets the helper's still flag before the call, and unfreezing clears it after. While
	 * started, the manager is prepared and the wait runs only when still() returns 0. A broken
	 * wait during a freeze cancels the pending native request.
	 */
	private void BDJStill(boolean bFreeze) {
		int nResult = 0;

		if (bFreeze)
			m_MediaHelper.setStillState(true);
		boolean isInterrupt = false;

		if (isPlayerStarted()) {
			PlayerManager.getInstance().prepareRateChange();
			nResult = m_MediaHelper.still(bFreeze);

			if (nResult == 0) {
				isInterrupt = waitForRateChangeCompleted();
			}

			if ((isInterrupt) && (bFreeze))
				m_MediaHelper.cancelRateChangeRequest();
		} else {
			m_MediaHelper.still(bFreeze);
		}

		if (!bFreeze)
			m_MediaHelper.setStillState(false);
	}

	/**
	 * Carries a skip, size or transformation request to the command thread. Results are Boolean
	 * for the skip and the two setters, AWTVideoSize for getSize and VideoTransformation for
	 * getVideoTransformation.
	 */
	private class PlayListCommand extends BasicPlayer.BasicCommand {
		/**
		 * Written by execute on the command thread and read by the caller after
		 * waitCommandFinished; it stays null for an unknown type.
		 */
		private Object m_Result = null;
		private Object[] m_oParam = new Object[0];

		/**
		 * The base class gets null parameters; this class keeps its own array, whose layout
		 * depends on the type.
		 */
		public PlayListCommand(int nType, Object[] oParam) {
			super(nType, null);
			m_oParam = oParam;
		}

		/**
		 * Runs on the command thread through executeCommand, calling the matching Imp method and
		 * boxing boolean answers into Boolean.
		 */
		public void execute() {
			switch (m_Type) {
			case Command_SkipToTime:
				boolean bReturnValue = PlayListPlayer.this
						.skipToTimeImp(
								((Integer) m_oParam[0]).intValue(),
								((Integer) m_oParam[1]).intValue());

				m_Result = new Boolean(bReturnValue);
				break;
			case Command_SetSize:
				bReturnValue = PlayListPlayer.this
						.setSizeImp((AWTVideoSize) m_oParam[0]);
				m_Result = new Boolean(bReturnValue);
				break;
			case Command_SetVideoTransformation:
				bReturnValue = PlayListPlayer.this
						.setVideoTransformationImp((VideoTransformation) m_oParam[0]);

				m_Result = new Boolean(bReturnValue);
				break;
			case Command_GetSize:
				m_Result = PlayListPlayer.this.getSizeImp();
				break;
			case Command_GetVideoTransformation:
				m_Result = PlayListPlayer.this
						.getVideoTransformationImp();
				break;
			default:
				break;
			}
		}

		/**
		 * Synchronized to match the command thread that writes the result.
		 */
		private synchronized Object getResult() {
			return m_Result;
		}
	}
}
