/*
 * Implements the JMF Player state machine and threading; concrete players plug their native work
 * into the abstract hooks. Public calls raise the target state in PlayerState and queue a
 * BasicCommand. The command thread runs realize, prefetch and start under the player's lock, and
 * each step checks the target again, so a later stop or deallocate cancels it. Every listener
 * notification passes through one event queue drained by the event thread, so events arrive in the
 * order posted. close marks the player closed and wakes both threads, which exit once their queues
 * are empty.
 */
package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.control.BDJControl;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.MediaTimeSetEvent;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.RestartingEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;

/**
 * A JMF Player with JMF's states (Unrealized 100 to Started 600). realize, prefetch and start run
 * on the player's command thread, the other state changes on the caller's thread; both hold the
 * player's lock while they change state. Controller events reach the listeners on the player's
 * event thread, and so do the events of its controls. Both threads belong to the application the
 * player was created for.
 * Stop reasons: 1001 stop time, 1002 data starved, 1003 end of media, 1004 request, 1005 restart
 * (media time set while started), 1006 close.
 */
public abstract class BasicPlayer implements Player
{
    /**
     * runCommand handles types 1 to 3 itself; any other m_Type goes to executeCommand, so a
     * subclass's own command codes must avoid 1 to 3.
     */
    private static final int Command_Realize = 1;
    private static final int Command_Prefetch = 2;
    private static final int Command_Start = 3;

    protected int DEBUG_MODE = 0;
    /**
     * Controls keyed by name; one control may sit under several names, which is why getControls
     * removes duplicates.
     */
    protected Hashtable m_ControlMap = new Hashtable();
    protected PlayerEventManager m_EventManager = new PlayerEventManager(this);
    protected final BDJMediaControlHelper m_MediaHelper = BDJMediaControlHelper.getInstance();
    protected final PlayerState m_State = new PlayerState();
    protected final PlayerTimeBase m_TimeBase = new PlayerTimeBase();
    /**
     * Clock.RESET means no stop time is set.
     */
    protected Time m_StopTime = Clock.RESET;
    /**
     * The rate last returned by setRateImp; mapToTimeBase treats 0 as 1.
     */
    protected float m_MediaRate = 1.0F;
    // The native resource held from prefetch to deallocate (the video decoder, 1), -1 none.
    protected int m_ResourceID = -1;
    /**
     * True while stop runs; waitForCodecChanged reads it from another thread, hence volatile.
     */
    protected volatile boolean m_IsStopping = false;
    /**
     * Set while deallocate or close runs; deallocate clears it, close leaves it set.
     */
    protected volatile boolean m_AbortOperation = false;

    private final Vector m_Listeners = new Vector();
    /**
     * Holds ControllerEvents and {control, event} pairs in posting order; its lock also guards
     * changes to m_Closed.
     */
    private final LinkedList m_Events = new LinkedList();
    private final LinkedList m_Commands = new LinkedList();
    private final Thread m_CommandThread;
    private final MainXletContext m_Context;
    /**
     * Set only under the m_Events lock, where queueEvent checks it, so once it is set no further
     * event can be queued.
     */
    private volatile boolean m_Closed = false;
    /**
     * Becomes true on the first accepted source; after that, a refused setSource no longer shuts
     * the player's threads down.
     */
    private boolean m_HasSource = false;
    /**
     * Written by receiveEvent on messages 18 and 31.
     */
    private volatile boolean m_ResourceWithdrawn = false;
    private volatile boolean m_MediaPresented = false;
    // -1: never set, the source's own start (item or mark) applies.
    private long m_MediaStartTime = -1L;
    /**
     * Time base time and media time at the last start; mapToTimeBase converts from this pair.
     */
    private long m_StartTimeBaseTime = 0L;
    private long m_StartMediaTime = 0L;

    public BasicPlayer(MainXletContext context)
    {
        m_Context = context;
        // Runs during BasicPlayer's construction, before the subclass's field initializers and
        // constructor body, so createControls must not rely on them.
        createControls();

        // Without an application context the threads join the creating thread's group.
        ThreadGroup group = (null != context) ? context.getThreadGroup() : Thread.currentThread().getThreadGroup();
        m_CommandThread = new Thread(group, new Runnable()
        {
            public void run()
            {
                runCommands();
            }
        }, "Player-Command");
        Thread eventThread = new Thread(group, new Runnable()
        {
            public void run()
            {
                runEvents();
            }
        }, "Player-Event");
        // Daemons, so a player left open never keeps the JVM running.
        m_CommandThread.setDaemon(true);
        eventThread.setDaemon(true);
        m_CommandThread.start();
        eventThread.start();
    }

    // ---- hooks of the concrete player ----

    public abstract void doReceiveEvent(int nMessageID, String param1, String param2);

    protected abstract void setSourceImp(DataSource source) throws IOException, IncompatibleSourceException;

    /**
     * Runs on the command thread under the player's lock; doPrefetch checks the state afterwards,
     * because the hook may release the lock while waiting.
     */
    protected abstract void prefetchImp();

    /** Starts playback; tValue is the time base time to start at, -1 now. False refuses. */
    protected abstract boolean syncStartImp(long tValue);

    protected abstract void stopImp(int nReason);

    protected abstract void deallocateImp();

    protected abstract float setRateImp(float factor);

    protected abstract void setStopTimeImp(Time stopTime);

    protected abstract long getMediaTimeImp();

    protected abstract long getDurationImp();

    protected abstract long getStartLatencyImp();

    /**
     * The media time reported before the first start when no media start time was ever set.
     */
    protected abstract long getDefaultMediaStartTime();

    protected abstract void createControls();

    /**
     * Runs any command type other than 1 to 3, on the command thread under the player's lock.
     */
    protected abstract void executeCommand(BasicCommand pCommand);

    protected abstract Component getVisualComponentImp();

    protected abstract void notifyRateChangeCompleted();

    // ---- events ----

    public void addControllerListener(ControllerListener listener)
    {
        // Null and repeated listeners are ignored.
        if ((null != listener) && !m_Listeners.contains(listener))
            m_Listeners.addElement(listener);
    }

    public void removeControllerListener(ControllerListener listener)
    {
        m_Listeners.removeElement(listener);
    }

    /** Queues the event to the listeners; nothing once the player is closed. */
    public void postControllerEvent(ControllerEvent event)
    {
        queueEvent(event);
    }

    /** Queues e for the listeners of the control c, in order with the controller events. */
    public void postControlEvent(BDJControl c, EventObject e)
    {
        // Wrapped as an Object[] so that runEvents can tell a control event from a
        // ControllerEvent; a null control is dropped.
        if (null != c)
            queueEvent(new Object[] { c, e });
    }

    private void queueEvent(Object item)
    {
        synchronized (m_Events)
        {
            // After close nothing more is queued; close queues ControllerClosedEvent before it
            // sets the flag.
            if (m_Closed)
                return;
            m_Events.addLast(item);
            m_Events.notifyAll();
        }
    }

    private void runEvents()
    {
        while (true)
        {
            Object item;
            synchronized (m_Events)
            {
                try
                {
                    // The thread waits only while the queue is empty and the player is open, so
                    // events still pending after close are delivered before the thread ends.
                    while (m_Events.isEmpty() && !m_Closed)
                        m_Events.wait();
                } catch (InterruptedException e)
                {
                    // An interrupt ends the event thread for good.
                    return;
                }
                if (m_Events.isEmpty())
                    return;
                item = m_Events.removeFirst();
            }
            if (item instanceof Object[])
            {
                Object[] pair = (Object[]) item;
                ((BDJControl) pair[0]).dispatchEvent((EventObject) pair[1]);
                continue;
            }
            ControllerEvent event = (ControllerEvent) item;
            // A snapshot, so listeners added or removed during delivery take effect from the next
            // event.
            Object[] listeners = m_Listeners.toArray();
            for (int i = 0; i < listeners.length; i++)
            {
                // Each listener is called even if an earlier one throws.
                try
                {
                    ((ControllerListener) listeners[i]).controllerUpdate(event);
                } catch (Throwable e)
                {
                    BDJTrace.printStack(e.getStackTrace());
                }
            }
        }
    }

    /** A native player event (command 15); 18 withdraws the player's resources, 31 returns them. */
    public void receiveEvent(int nMessageID, String param1, String param2)
    {
        // The flag is set before the subclass sees the message, so doReceiveEvent already reads
        // the new value.
        if (18 == nMessageID)
            m_ResourceWithdrawn = true;
        else if (31 == nMessageID)
            m_ResourceWithdrawn = false;
        doReceiveEvent(nMessageID, param1, param2);
    }

    // ---- commands ----

    /** Runs the command on the command thread, after the ones sent before it. */
    protected void sendCommand(BasicCommand pCommand)
    {
        synchronized (m_Commands)
        {
            // A command from the command thread itself runs inline, so a caller there that then
            // calls waitCommandFinished does not wait forever on a command queued behind its own.
            if (!m_Closed && (Thread.currentThread() != m_CommandThread))
            {
                m_Commands.addLast(pCommand);
                m_Commands.notifyAll();
                return;
            }
        }
        // Closed, or sent from the command thread itself: run it here.
        runCommand(pCommand);
    }

    private void runCommands()
    {
        while (true)
        {
            BasicCommand command;
            synchronized (m_Commands)
            {
                try
                {
                    // Exits only when closed and the queue is empty; commands queued before close
                    // still run.
                    while (m_Commands.isEmpty() && !m_Closed)
                        m_Commands.wait();
                } catch (InterruptedException e)
                {
                    return;
                }
                if (m_Commands.isEmpty())
                    return;
                command = (BasicCommand) m_Commands.removeFirst();
            }
            runCommand(command);
        }
    }

    private void runCommand(BasicCommand command)
    {
        try
        {
            // Commands hold the player's lock, so deallocate, stop, setMediaTime and close wait
            // for a running command unless a hook releases the lock by waiting.
            synchronized (this)
            {
                switch (command.m_Type)
                {
                case Command_Realize:
                    doRealize();
                    break;
                case Command_Prefetch:
                    doPrefetch();
                    break;
                case Command_Start:
                    doStart(((Long) command.m_Param).longValue());
                    break;
                default:
                    executeCommand(command);
                    break;
                }
            }
        } catch (Throwable e)
        {
            BDJTrace.error("player command " + command.m_Type + " failed: " + e);
            BDJTrace.printStack(e.getStackTrace());
        } finally
        {
            // Always marks the command done, even when it threw, so a thread in
            // waitCommandFinished is never left waiting.
            command.finish();
        }
    }

    // ---- state machine ----

    public int getState()
    {
        return m_State.getState();
    }

    public int getTargetState()
    {
        return m_State.getTargetState();
    }

    public void setSource(DataSource source) throws IOException, IncompatibleSourceException
    {
        try
        {
            setSourceImp(source);
        } catch (IOException e)
        {
            // Shuts the threads down only if no source was ever accepted; the exception is
            // rethrown either way.
            dropUnusedPlayer();
            throw e;
        } catch (IncompatibleSourceException e)
        {
            dropUnusedPlayer();
            throw e;
        }
        m_HasSource = true;
        // The player is registered with PlayerManager only after the concrete player accepts the
        // source.
        PlayerManager.getInstance().addPlayer(this);
    }

    // A player whose first source is refused is never used: its threads end.
    private void dropUnusedPlayer()
    {
        if (m_HasSource)
            return;
        synchronized (m_Events)
        {
            m_Closed = true;
            m_Events.notifyAll();
        }
        synchronized (m_Commands)
        {
            m_Commands.notifyAll();
        }
    }

    public void realize()
    {
        int nState = getState();
        if (m_Closed)
            return;
        // A realize on a player already at Realized or beyond still gets a RealizeCompleteEvent,
        // with previous and current state equal, and queues no command.
        if (Realized <= nState)
        {
            postControllerEvent(new RealizeCompleteEvent(this, nState, nState, getTargetState()));
            return;
        }
        // The target is raised before the command is queued, because doRealize checks it;
        // raiseTarget never lowers it, so a realize after prefetch keeps Prefetched as the target.
        m_State.raiseTarget(Realized);
        sendCommand(new BasicCommand(Command_Realize, null));
    }

    public void prefetch()
    {
        int nState = getState();
        if (m_Closed)
            return;
        if (Prefetched <= nState)
        {
            postControllerEvent(new PrefetchCompleteEvent(this, nState, nState, getTargetState()));
            return;
        }
        m_State.raiseTarget(Prefetched);
        sendCommand(new BasicCommand(Command_Prefetch, null));
    }

    public void start()
    {
        if (m_Closed || (Started == getState()))
            return;
        m_State.raiseTarget(Started);
        // -1 tells syncStartImp to start now.
        sendCommand(new BasicCommand(Command_Start, new Long(-1L)));
    }

    public void syncStart(Time at)
    {
        // A started player gets ClockStartedError before the prefetched check; a closed prefetched
        // player returns quietly.
        if (Started == getState())
            throw new ClockStartedError("syncStart on a started player");
        if (Prefetched != getState())
            throw new NotPrefetchedError("syncStart");
        if (m_Closed)
            return;
        m_State.raiseTarget(Started);
        // The start time is given in time base nanoseconds.
        sendCommand(new BasicCommand(Command_Start, new Long(at.getNanoseconds())));
    }

    private boolean doRealize()
    {
        // A target lowered below Realized, as deallocate can do, cancels the queued realize.
        if (m_Closed || (m_State.getTargetState() < Realized))
            return false;
        if (Realized <= getState())
            return true;
        // Realize needs no native work, so the state passes through Realizing at once; afterwards
        // the previous state is Realizing.
        m_State.set(Realizing);
        m_State.set(Realized);
        postControllerEvent(new RealizeCompleteEvent(this, Realizing, Realized, getTargetState()));
        return true;
    }

    private boolean doPrefetch()
    {
        // Prefetch realizes first, so prefetch on an unrealized player posts both
        // RealizeCompleteEvent and PrefetchCompleteEvent.
        if (!doRealize())
            return false;
        if (Prefetched <= getState())
            return true;
        if (m_State.getTargetState() < Prefetched)
            return false;
        m_State.set(Prefetching);
        prefetchImp();
        // A deallocate, stop or close while the native player was busy cancels the prefetch.
        if (m_Closed || (Prefetching != getState()) || (m_State.getTargetState() < Prefetched))
            return false;
        // Marks the native resource as held until releaseResources clears it.
        m_ResourceID = 1;
        m_State.set(Prefetched);
        postControllerEvent(new PrefetchCompleteEvent(this, Prefetching, Prefetched, getTargetState()));
        return true;
    }

    private void doStart(long tValue)
    {
        // Start goes through doPrefetch, so it also realizes and prefetches as needed; it stops
        // there if the target is no longer Started, for example after a stop request.
        if (!doPrefetch() || (Started == getState()) || (Started != m_State.getTargetState()))
            return;
        m_MediaPresented = false;
        // Read before the native start: the media start time set earlier, or the source's default.
        long lMediaTime = getMediaNanoseconds();
        long lTimeBaseTime = (-1L == tValue) ? m_TimeBase.getNanoseconds() : tValue;
        if (!syncStartImp(tValue))
        {
            if (1 <= DEBUG_MODE)
                BDJTrace.error(this + " can't start");
            // A refused start lowers the target back to Prefetched and posts no event.
            m_State.setTarget(Prefetched);
            return;
        }
        // These anchors drive mapToTimeBase: a start at media 2 s and time base 100 s maps media 5
        // s to 103 s at rate 1.
        m_StartMediaTime = lMediaTime;
        m_StartTimeBaseTime = lTimeBaseTime;
        m_State.set(Started);
        postControllerEvent(new StartEvent(this, Prefetched, Started, Started, new Time(lMediaTime), new Time(lTimeBaseTime)));
    }

    /** Stops a started player for the reason (see the class comment) at media time lTime. */
    protected void stop(int eReason, long lTime)
    {
        // Set before the lock is taken, so a hook polling waitForCodecChanged(true) breaks out at
        // its next 100 ms check.
        m_IsStopping = true;
        try
        {
            synchronized (this)
            {
                int nState = getState();
                if (Started != nState)
                {
                    // A stop request cancels a start that is still to come.
                    if ((1004 == eReason) && (Started == getTargetState()))
                    {
                        // A step in progress is allowed to finish, but the start is dropped: for
                        // example Prefetching (400) gets target Prefetched (500), and Realizing
                        // (200) gets Realized (300).
                        int nTarget = (nState == Realizing || nState == Prefetching) ? nState + 100 : nState;
                        m_State.setTarget(nTarget);
                        postControllerEvent(new StopByRequestEvent(this, nState, nState, nTarget, getMediaTime()));
                    }
                    // Any other reason on a player that is not started does nothing.
                    return;
                }
                stopImp(eReason);
                // The stop time becomes the media start time, so the next start resumes from it.
                m_MediaStartTime = lTime;
                m_MediaPresented = false;
                Time t = new Time(lTime);
                if (1005 == eReason)
                {
                    // The player drops to Prefetching with target Started; the following doStart
                    // then runs prefetchImp again before it starts.
                    m_State.set(Prefetching, Started);
                    postControllerEvent(new RestartingEvent(this, Started, Prefetching, Started, t));
                    return;
                }
                // Every other reason leaves the player Prefetched; 1006 posts nothing here,
                // because close posts ControllerClosedEvent.
                m_State.set(Prefetched, Prefetched);
                switch (eReason)
                {
                case 1001:
                    postControllerEvent(new StopAtTimeEvent(this, Started, Prefetched, Prefetched, t));
                    break;
                case 1002:
                    postControllerEvent(new DataStarvedEvent(this, Started, Prefetched, Prefetched, t));
                    break;
                case 1003:
                    postControllerEvent(new EndOfMediaEvent(this, Started, Prefetched, Prefetched, t));
                    break;
                case 1004:
                    postControllerEvent(new StopByRequestEvent(this, Started, Prefetched, Prefetched, t));
                    break;
                default:
                    break;
                }
            }
        } finally
        {
            // Cleared even if a hook throws.
            m_IsStopping = false;
        }
    }

    protected void handleEndOfMedia(long lTime)
    {
        stop(1003, lTime);
    }

    public void deallocate()
    {
        // JMF does not allow deallocating a started player.
        if (Started == getState())
            throw new ClockStartedError("deallocate on a started player");
        m_AbortOperation = true;
        try
        {
            synchronized (this)
            {
                if (m_Closed)
                    return;
                int nPrevious = getState();
                // From Realized up the player falls back to Realized, below that to Unrealized:
                // Prefetched (500) becomes Realized (300), Realizing (200) becomes Unrealized
                // (100). Setting the target to the same state cancels queued commands.
                int nState = (Realized <= nPrevious) ? Realized : Unrealized;
                // The native resource is released only from Prefetching up, the states in which
                // prefetchImp has run or is running.
                if (Prefetching <= nPrevious)
                    releaseResources();
                m_State.set(nState, nState);
                postControllerEvent(new DeallocateEvent(this, nPrevious, nState, nState, getMediaTime()));
            }
        } finally
        {
            m_AbortOperation = false;
        }
    }

    private void releaseResources()
    {
        deallocateImp();
        m_ResourceID = -1;
    }

    public void close()
    {
        // Set before the lock is taken, like m_IsStopping; close never clears it, so
        // waitForCodecChanged(true) returns at once from then on.
        m_AbortOperation = true;
        synchronized (this)
        {
            if (m_Closed)
                return;
            // stop with reason 1006 releases the native playback without posting a stop event.
            if (Started == getState())
                stop(1006, getMediaNanoseconds());
            if (Prefetching <= getState())
                releaseResources();
            PlayerManager.getInstance().removePlayer(this);
            // Queued before m_Closed is set, so it is the last event the listeners receive.
            postControllerEvent(new ControllerClosedEvent(this));
            // The flag is set under the event lock, and then both threads are woken so they can
            // exit after draining their queues.
            synchronized (m_Events)
            {
                m_Closed = true;
                m_Events.notifyAll();
            }
            synchronized (m_Commands)
            {
                m_Commands.notifyAll();
            }
        }
    }

    protected boolean isClosed()
    {
        return m_Closed;
    }

    /** The application the player was created for (null: none). */
    MainXletContext getContext()
    {
        return m_Context;
    }

    public boolean isResourceWithdrawn()
    {
        return m_ResourceWithdrawn;
    }

    public boolean isPlayerStarted()
    {
        return Started == getState();
    }

    public boolean isMediaPresented()
    {
        return m_MediaPresented;
    }

    /** The first frame of this start is shown. */
    protected void notifyMediaPresented()
    {
        m_MediaPresented = true;
    }

    /**
     * Waits until the codec change in progress (PlayerManager) ends; with bCanBreak a stop or
     * abort ends the wait early (true). The player's lock is released while waiting.
     */
    protected boolean waitForCodecChanged(boolean bCanBreak)
    {
        synchronized (this)
        {
            // Polls PlayerManager every 100 ms; wait releases the player's lock, so other state
            // changes can run meanwhile. Returns true when a stop, an abort or an interrupt ends
            // the wait, and false once the codec change is over.
            while (PlayerManager.getInstance().isCodecChanging())
            {
                if (bCanBreak && (m_IsStopping || m_AbortOperation))
                    return true;
                try
                {
                    wait(100L);
                } catch (InterruptedException e)
                {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- clock ----

    public long getMediaStartTime()
    {
        // The never-set value -1 is reported as 0.
        return (m_MediaStartTime < 0L) ? 0L : m_MediaStartTime;
    }

    public void setMediaStartTime(long lTime)
    {
        m_MediaStartTime = lTime;
    }

    public long getMediaNanoseconds()
    {
        if (Started == getState())
            return getMediaTimeImp();
        // When not started, an explicit media start time wins over the source's default.
        return (-1L == m_MediaStartTime) ? getDefaultMediaStartTime() : m_MediaStartTime;
    }

    public Time getMediaTime()
    {
        return new Time(getMediaNanoseconds());
    }

    /** While started the player restarts from the new time (RestartingEvent). */
    public void setMediaTime(Time now)
    {
        if (getState() < Realized)
            throw new NotRealizedError("setMediaTime on an unrealized player");
        synchronized (this)
        {
            // Restart order: stop(1005) posts RestartingEvent, then the new start time and
            // MediaTimeSetEvent, then doStart on this thread prefetches again
            // (PrefetchCompleteEvent) and starts from the new time (StartEvent).
            boolean bRestart = Started == getState();
            if (bRestart)
                stop(1005, getMediaNanoseconds());
            m_MediaStartTime = now.getNanoseconds();
            postControllerEvent(new MediaTimeSetEvent(this, now));
            if (bRestart)
                doStart(-1L);
        }
    }

    public Time getSyncTime()
    {
        return getMediaTime();
    }

    public TimeBase getTimeBase()
    {
        return m_TimeBase;
    }

    public void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException
    {
        // Only null or the player's own time base is accepted.
        if ((null != master) && (master != m_TimeBase))
            throw new IncompatibleTimeBaseException("the player runs on its own time base");
    }

    public Time mapToTimeBase(Time t) throws ClockStoppedException
    {
        if (Started != getState())
            throw new ClockStoppedException();
        // A zero rate counts as 1 here, which keeps the division defined.
        float fRate = (0.0F == m_MediaRate) ? 1.0F : m_MediaRate;
        // Example: start at media 2 s and time base 100 s, rate 2: media 6 s maps to 100 + (6 - 2)
        // / 2 = 102 s.
        return new Time(m_StartTimeBaseTime + (long) ((t.getNanoseconds() - m_StartMediaTime) / fRate));
    }

    public float setRate(float factor)
    {
        if (getState() < Realized)
            throw new NotRealizedError("setRate on an unrealized player");
        float fPrevious = m_MediaRate;
        // Not under the player's lock: the native rate change may wait for the player (41).
        m_MediaRate = setRateImp(factor);
        // The hook may return a rate other than the one asked for; an event is posted only when
        // the rate actually changes.
        if (fPrevious != m_MediaRate)
            postControllerEvent(new RateChangeEvent(this, m_MediaRate));
        return m_MediaRate;
    }

    public Time getStopTime()
    {
        return m_StopTime;
    }

    public void setStopTime(Time stopTime)
    {
        if (getState() < Realized)
            throw new NotRealizedError("setStopTime on an unrealized player");
        synchronized (this)
        {
            m_StopTime = stopTime;
            setStopTimeImp(stopTime);
            postControllerEvent(new StopTimeChangeEvent(this, stopTime));
        }
    }

    public Time getDuration()
    {
        long lDuration = getDurationImp();
        // The unknown sentinel is passed through as DURATION_UNKNOWN; any other value is wrapped.
        return (DURATION_UNKNOWN.getNanoseconds() == lDuration) ? DURATION_UNKNOWN : new Time(lDuration);
    }

    public Time getStartLatency()
    {
        if (getState() < Realized)
            throw new NotRealizedError("getStartLatency on an unrealized player");
        long lLatency = getStartLatencyImp();
        // The hook marks an unknown latency with the DURATION_UNKNOWN value, which becomes
        // LATENCY_UNKNOWN.
        return (DURATION_UNKNOWN.getNanoseconds() == lLatency) ? LATENCY_UNKNOWN : new Time(lLatency);
    }

    // ---- controls and components ----

    public Control getControl(String forName)
    {
        return (Control) m_ControlMap.get(forName);
    }

    public Control[] getControls()
    {
        ArrayList list = new ArrayList();
        // Duplicates are removed, so a control stored under several names appears once; the order
        // follows the Hashtable's iteration.
        Object[] values = m_ControlMap.values().toArray();
        for (int i = 0; i < values.length; i++)
        {
            if (!list.contains(values[i]))
                list.add(values[i]);
        }
        return (Control[]) list.toArray(new Control[list.size()]);
    }

    public GainControl getGainControl()
    {
        return (GainControl) m_ControlMap.get("javax.media.GainControl");
    }

    public Component getVisualComponent()
    {
        return getVisualComponentImp();
    }

    public Component getControlPanelComponent()
    {
        return null;
    }

    public void addController(Controller newController) throws IncompatibleTimeBaseException
    {
        throw new IncompatibleTimeBaseException("the player drives no other controllers");
    }

    public void removeController(Controller oldController)
    {
    }

    /** The JMF states of the player: current, previous and target. */
    protected static final class PlayerState
    {
        /**
         * Guarded by this object's own monitor, separate from the player's lock, so getState never
         * blocks behind a running command.
         */
        private int m_Current = Unrealized;
        private int m_Previous = Unrealized;
        private int m_Target = Unrealized;

        public synchronized int getState()
        {
            return m_Current;
        }

        public synchronized int getPreviousState()
        {
            return m_Previous;
        }

        public synchronized int getTargetState()
        {
            return m_Target;
        }

        synchronized void set(int nState)
        {
            // Every state change moves the old current state into m_Previous.
            m_Previous = m_Current;
            m_Current = nState;
        }

        synchronized void set(int nState, int nTarget)
        {
            set(nState);
            m_Target = nTarget;
        }

        synchronized void setTarget(int nTarget)
        {
            m_Target = nTarget;
        }

        synchronized void raiseTarget(int nTarget)
        {
            // Only raises the target, so a realize after start leaves it at Started.
            if (m_Target < nTarget)
                m_Target = nTarget;
        }
    }

    /**
     * The player's time base. The native player's clock counts from the last resetOffset, so
     * mapToNavSystemClock turns a time base time into that clock's time.
     */
    protected static final class PlayerTimeBase implements TimeBase
    {
        private long m_Offset = 0L;

        public Time getTime()
        {
            return new Time(getNanoseconds());
        }

        public long getNanoseconds()
        {
            // System.nanoTime has no fixed origin; only differences and the offset below are
            // meaningful.
            return System.nanoTime();
        }

        public synchronized void resetOffset()
        {
            // With offset 5 s, a time base time of 7 s maps to 2 s on the native clock.
            m_Offset = getNanoseconds();
        }

        public synchronized long mapToNavSystemClock(long lTimeBaseTime)
        {
            return lTimeBaseTime - m_Offset;
        }
    }

    /** A job for the command thread; the player's own jobs and those of executeCommand. */
    protected static class BasicCommand
    {
        protected final int m_Type;
        protected final Object m_Param;
        private boolean m_Finished = false;

        public BasicCommand(int nType, Object param)
        {
            m_Type = nType;
            m_Param = param;
        }

        /** Blocks until the command has run. */
        public synchronized void waitCommandFinished()
        {
            // The flag is checked before each wait, so a command that finished earlier returns at
            // once, and spurious wakeups are handled.
            while (!m_Finished)
            {
                try
                {
                    wait();
                } catch (InterruptedException e)
                {
                    // The interrupt flag is restored, and the method returns even though the
                    // command may still be unfinished.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        synchronized void finish()
        {
            m_Finished = true;
            notifyAll();
        }
    }
}
