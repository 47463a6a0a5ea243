/*
 * Tracks offline downloads and deletions of course and activity elements and keeps that state on
 * disk. Elements live in a map keyed by uniqueId, while two queues hold uniqueIds in work order;
 * all three are serialized to files after changes and reloaded by init, which must run before any
 * other method because the collections and baseDir stay null until then. Two background loop
 * threads poll the queue heads every retryDelayMs and start the ContentUpdater or an
 * ElementDeleter thread when it is idle. Results come back as Handler messages, which update
 * element status, drop finished ids from the queues and save again.
 */
package com.pelvilio.base.classes;

import static com.pelvilio.base.bridge.BridgeUtils.logDebug;
import static com.pelvilio.base.bridge.BridgeUtils.logError;
import static com.pelvilio.base.bridge.BridgeUtils.logException;
import static com.pelvilio.base.bridge.BridgeUtils.logVerbose;

import android.os.Handler;
import android.os.Message;

import com.pelvilio.base.Database.FilesDatabaseHelper;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.classes.DownloadElement.ElementKind;
import com.pelvilio.base.classes.DownloadElement.ErrorType;
import com.pelvilio.base.classes.DownloadElement.Phase;
import com.pelvilio.base.classes.DownloadElement.Status;
import com.pelvilio.base.classes.ElementDeleter.DeleteStatus;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig.CourseScope;
import com.pelvilio.base.config.AppConfig.SyncStatus;
import com.pelvilio.base.config.AppConfig.UpdateEvent;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.structs.SElementToCheckUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Semaphore;

/**
 * The no-argument Handler constructor binds to the looper of the thread that first calls
 * getInstance, so handleMessage runs there while the two loop threads read the same collections
 * from other threads.
 */
public class DownloadManager extends Handler {
    /**
     * Entries stay after a download finishes; they leave only when a delete reports DELETED or
     * ERROR.
     */
    public HashMap<String, DownloadElement> elementsById = null;
    /**
     * Raw queue of uniqueId strings; the head is the element launched next, and ids leave only
     * through handleMessage, stopElement or removeFromUpdateQueue.
     */
    public Queue updateQueue = null;
    /**
     * uniqueIds awaiting deletion, in order; the deleter loop works on the head until a DELETED or
     * ERROR result removes it.
     */
    public Queue deleteQueue = null;
    /**
     * Each start method creates a new loop thread only when its field is null or the previous
     * thread has ended.
     */
    public Thread updaterThread = null;
    public Thread deleterThread = null;
    /**
     * Set from app.filesPath in init; file paths append names to it directly, with no separator
     * added.
     */
    public String baseDir;
    /**
     * Session extras key whose presence, not its value, turns selectiveDownload on in init.
     */
    public static String selectiveDownloadActiveKey="selectiveDownloadActive";
    public static String errorStatus = "error";
    public static String fatalStatus = "fatal";
    public static String notSupportedStatus = "not_supported";
    /**
     * Pause between passes of both loops, in milliseconds: with 5000 a queue head is rechecked
     * every five seconds.
     */
    public long retryDelayMs = 5000;
    public boolean initialized = false;
    // activity that receives the UI updates and launches the downloads
    public Webview1Activity activity = null;

    /**
     * The cast runs when the singleton is built, so BlinkApp.appContext must already be a BlinkApp
     * at that point.
     */
    public BlinkApp app = (BlinkApp) BlinkApp.appContext;

    public static DownloadManager instance;
    public boolean selectiveDownload = false;
    public Semaphore semaphore = new Semaphore(1);

    /**
     * Builds the manager lazily on the first call; later calls return the same object.
     */
    static public DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Puts or replaces the map entry under the element's uniqueId, then queues the id once and
     * starts the updater loop; an element already queued only has its map entry refreshed. Map and
     * queue are both written to disk.
     */
    public void enqueueUpdate(DownloadElement element) {
        logDebug("adding to upload queue element:" + element.elemId);
        elementsById.put(element.uniqueId, element);
        String uniqueId = element.uniqueId;
        if (!updateQueue.contains(uniqueId)) {
            updateQueue.add(uniqueId);
            // start updating if it is not running
            startUpdaterLoop();

            saveUpdateQueue();
        }
        saveElements();
        saveUpdateQueue();
    }

    /*
     * Removes the element from the update queue and stops the updater if it
     * is downloading this element. The element stays in the elements map.
     */
    public void stopElement(DownloadElement element) {
        removeFromUpdateQueue(element.uniqueId);
        // now stop element, if it is the current element that is downloading
        ContentUpdater updater = ContentUpdater.getInstance();
        // Stops only when the updater is running this very element; for any other element,
        // removing its id from the queue is enough.
        boolean stop = updater.hasUniqueId() && element.uniqueId.equals(updater.uniqueId) && updater.isRunning();
        if (stop) {
            logDebug("Pausing download from bupdater");
            // pauseRequested is true only while stopThread runs, so the flag does not stay set for
            // later stops.
            updater.pauseRequested = true;
            updater.stopThread();
            updater.pauseRequested = false;
        }
        saveUpdateQueue();
        saveElements();
    }

    /**
     * The three save methods are synchronized on this object, so writes from the handler thread
     * and the loop threads never interleave.
     */
    public final synchronized void saveUpdateQueue() {
        saveToFile("updatequeue.db", updateQueue);
    }


    public final synchronized void saveDeleteQueue() {
        saveToFile("deletequeue.db", deleteQueue);

    }

    public synchronized void saveElements() {
        saveToFile("elements.db", elementsById);

    }

    /**
     * Releases only when no permit is left, so calling it again leaves one permit, not two.
     */
    public void releaseLock() {
        if (semaphore.availablePermits() == 0) {
            semaphore.release();
        }
    }

    // starts, unless it is already running, the loop that hands the head of
    // the delete queue to the deleter while the deleter is idle
    public final void startDeleterLoop() {
        if (deleterThread != null && deleterThread.isAlive()) {
            return;
        }
        deleterThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs until the delete queue is empty and then ends; enqueueDelete calls
                // startDeleterLoop again when new work arrives.
                while (!deleteQueue.isEmpty()) {
                    // get element
                    DownloadElement element = null;
                    // peek gives null, where element() would throw, when the handler has just
                    // emptied the queue
                    Object head = deleteQueue.peek();
                    if (head != null) {
                        // take the first element in queue, from bd
                        element = elementsById.get((String) head);
                    }
                    if (element != null) {
                        boolean deleting = false;
                        ElementDeleter deleter = ElementDeleter.getInstance();
                        // The deleter counts as busy while its thread is alive; a busy pass does
                        // nothing and the head is checked again after retryDelayMs.
                        deleting = deleter.thread != null && deleter.thread.isAlive();
                        if (!deleting) {
                            // The head stays queued once the thread starts; handleMessage removes
                            // it when the DELETED or ERROR result arrives.
                            deleter.element = element;
                            // This DELETING message reaches handleMessage, which marks the element
                            // DELETING and saves the map.
                            deleter.sendDeleteMessage(DeleteStatus.DELETING);
                            deleter.thread = new Thread(new DeleteRunnable(deleter, element), "deleteFilesThread");
                            deleter.thread.setDaemon(true);
                            deleter.thread.setPriority(Thread.MIN_PRIORITY);
                            deleter.thread.start();
                        }
                    }
                    try {
                        // Interruptions are ignored, so the loop ends only when the queue is
                        // empty.
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException e) {
                    }
                }
                logDebug("delete queue empty. Stop deleter loop thread");
            }
        }, "deleteManagerLoopThread");
        deleterThread.setDaemon(true);
        deleterThread.setPriority(Thread.MIN_PRIORITY);
        deleterThread.start();


    }

    // starts, unless it is already running, the loop that launches the
    // synchronization while the update queue has elements and the updater is idle
    public final void startUpdaterLoop() {
        if (updaterThread != null && updaterThread.isAlive()) {
            return;
        }
        logDebug("Starting and creating updater loop");
        updaterThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // The loop never removes ids itself; the queue shrinks only as handleMessage or
                // stopElement remove them, so polling continues while any id remains.
                while (!updateQueue.isEmpty()) {
                    // get element
                    DownloadElement element = peekUpdateElement();
                    // when element is null, updater is launched and running (we
                    // do
                    // no relaunch it)
                    // when it is not, launch it if app launched correctly,
                    // so relaunch
                    if (element != null && !ContentUpdater.getInstance().isRunning()) {
                        try {
                            logDebug(" LAUNCHING ALL Scope Synchro from manager");
                            // handleMessage answers a traditional-download message with scope 2 by
                            // launching the queue head alone, so this ALL-scope pass comes before
                            // per-element updates.
                            ContentUpdater.getInstance().startDownload(CourseScope.ALL, true,
                                    DownloadManager.this, new ProgressNotifier(1, true), activity);

                        } catch (Exception e) {
                            // Failures are only logged; the head stays queued and the next pass
                            // retries after retryDelayMs.
                            logException(e, "Error launching element", false);
                        }

                    }
                    try {
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException e) {
                    }
                }
                logDebug("update queue empty. Stop updater loop thread");
            }
        }, "updaterManagerLoopThread");

        // daemon thread, so it does not keep the app alive
        updaterThread.setDaemon(true);

        updaterThread.start();

    }

    /**
     * Returns null when the queue is empty or when the head id has no entry in the map.
     */
    public final DownloadElement peekUpdateElement() {
        DownloadElement element = null;
        // The handler thread may empty the queue meanwhile: peek then gives null, where
        // element() would throw.
        Object head = updateQueue.peek();
        if (head != null) {
            // take the first element in queue, from bd
            element = elementsById.get((String) head);
        }
        return element;
    }

    @Override
    public void handleMessage(Message msg) {
        // capture messages from bupdater while they are host to update the UI
        if (activity == null) {
            // Every message, delete and download results included, is dropped while no activity is
            // set, so element states change only once an activity is attached.
            return;
        }
        // Each branch compares msg.what with an UpdateEvent ordinal, so senders must put those
        // ordinals in what.
        if (msg.what == UpdateEvent.NEW_MESSAGES.ordinal()) {
            activity.setBadgeCount(msg.getData().getInt("newMessages"));
            return;
        }
        if (msg.what == UpdateEvent.USER_BLOCKED.ordinal()) {
            AppHelper.onUserBlocked(msg, activity);
            return;
        }
        if (msg.what == UpdateEvent.FROM_BDELETER.ordinal()) {
            // managing results for delete activity from bdeleter
            String idUnique = msg.getData().getString("idUnique");
            // The bundle carries a DeleteStatus ordinal; a value outside its range throws
            // ArrayIndexOutOfBoundsException.
            DeleteStatus status = DeleteStatus.values()[msg.getData().getInt("status")];
            logDebug("->message from bdeleter:" + idUnique + " status:" + status);
            DownloadElement element = elementsById.get(idUnique);
            // Results for ids no longer in the map are ignored.
            if (element != null) {

                if (status == DeleteStatus.DELETING) {
                    element.status = Status.DELETING;
                    saveElements();

                }
                // always remove from delete queue
                if (status == DeleteStatus.DELETED || status == DeleteStatus.ERROR) {
                    String uniqueId = element.uniqueId;
                    deleteQueue.remove(uniqueId);
                    saveDeleteQueue();
                    // The element also leaves the map, so after an ERROR result it is no longer
                    // tracked at all.
                    elementsById.remove(element.uniqueId);

                    saveElements();
                }
            }

        }
        if (msg.what == UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()
                || msg.what == UpdateEvent.FROM_BUPDATER_SELECTIVE_DOWNLOAD.ordinal()) {
            // managing results from download element
            logDebug("->message from bupdater");
            int scope = msg.getData().getInt("scope");
            SyncStatus status = SyncStatus.values()[msg.getData().getInt("status")];

            String idUnique = msg.getData().getString("idUnique");

            int elemId = msg.getData().getInt("elemid");
            Phase phase = DownloadElement.Phase.values()[msg.getData().getInt("phase")];
            // -1 marks a bundle without lastUpdate; the switch below overwrites the element's
            // value only when this differs from -1.
            long lastUpdate = -1;
            if (msg.getData().get("lastUpdate") != null) {
                lastUpdate = msg.getData().getLong("lastUpdate");
            }
            // When completely uploaded and synchronized, relaunch changin
            // kind of the launching, so launch element at a time
            if (msg.what == UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()) {
                // scope 2 is CourseScope.ALL
                if (msg.what == UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()
                        && scope == 2) {
                    // if download launches it and started everything uploaded

                    logDebug(" LAUNCHING first updater element in queue");

                    // Only the queue head is launched, with scope COURSES and its stored
                    // lastUpdate; its WORKING status and CONNECTING phase are saved first, so a
                    // restart shows it as working.
                    DownloadElement element = peekUpdateElement();
                    if (element != null) {
                        if (activity == null) {
                            logError("Activity null when launching element");
                        } else {
                            logDebug("--> Launching element:" + element.elemId);
                            element.status = Status.WORKING;
                            element.phase = Phase.CONNECTING;
                            ProgressNotifier notifier = new ProgressNotifier(1, true);
                            logDebug("++++++++++ Launching element with LAST UPDATED:" + element.lastUpdate);
                            saveElements();

                            ContentUpdater.getInstance().startElementUpdate(CourseScope.COURSES, false, this, notifier, activity, element.uniqueId,
                                    element.elemId, element.kind, element.downloadType, element.lastUpdate);

                        }
                    }
                }
            }
            if (msg.what == UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()) {
                // bypass uploaded message when bupdater does not upload.
                if (msg.what == UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()
                        && status == SyncStatus.OK) {
                    // For traditional downloads OK is turned into UPLOADED before the per-element
                    // switch, so the switch never sees OK for that event.
                    status = SyncStatus.UPLOADED;

                }
            }
            // Per-element handling needs both an id and a nonzero elemId; other messages only act
            // at the scope level above. A paused element keeps its status: the result of a pass
            // that was running when it was paused arrives afterwards.
            if (idUnique != null && elemId != 0 && elementsById.get(idUnique).status != Status.PAUSED) {

                logDebug("elemid:" + elemId + "status bupdater:" + status + " phase:" + phase);

                logDebug("on change status idUnique:" + idUnique + " new status" + status);

                DownloadElement element = elementsById.get(idUnique);
                // The reported phase is copied in every case, before the switch sets the status.
                element.phase = phase;
                // cases are the ordinals of the reported SyncStatus
                switch (status.ordinal()) {
                    // Marks the element WORKING and leaves its id queued, as case 7 also does.
                    case 0:
                        element.status = Status.WORKING;
                        break;

                    // Success: stores the remote lastUpdate when given and removes the id, so the
                    // updater loop moves on to the next head; case 6 does the same.
                    case 1:
                        element.status = Status.UPDATED;
                        if (lastUpdate != -1) {
                            logDebug("+++++++++++ LAST UPDATED SETTING in element:" + lastUpdate);
                            element.lastUpdate = lastUpdate;
                        }
                        removeFromUpdateQueue(idUnique);
                        break;

                    // Cases 2, 5, 9 and 10, and case 8 for elements not being deleted, set an
                    // ErrorType and remove the id, ending the element's turn.
                    case 2:
                        element.status = Status.ERROR;
                        element.error = ErrorType.UNKNOWN;
                        removeFromUpdateQueue(idUnique);
                        break;

                    // Connection errors, here and in case 4, keep the id queued but move the head
                    // to the back: with queue [a, b, c], poll and offer give [b, c, a], and the
                    // restarted loop tries b next.
                    case 3:
                        element.status = Status.ERROR;
                        element.error = ErrorType.ERROR_CONNECTION;
                        // on rotate the update queue
                        updateQueue.offer(updateQueue.poll());
                        saveUpdateQueue();
                        // start updater loop again
                        startUpdaterLoop();
                        break;

                    case 4:
                        // retry at the end of the queue
                        element.status = Status.ERROR;
                        element.error = ErrorType.NO_CONNECTION;
                        // on rotate the update queue
                        updateQueue.offer(updateQueue.poll());
                        saveUpdateQueue();
                        // start updater loop again
                        startUpdaterLoop();
                        break;

                    case 5:
                        element.status = Status.ERROR;
                        element.error = DownloadElement.ErrorType.ERROR_UNZIP;
                        removeFromUpdateQueue(idUnique);
                        break;

                    case 6:
                        element.status = Status.UPDATED;
                        if (lastUpdate != -1) {
                            logDebug("+++++++++++ LAST UPDATED SETTING in element:" + lastUpdate);
                            element.lastUpdate = lastUpdate;
                        }
                        removeFromUpdateQueue(idUnique);
                        break;

                    case 7:
                        element.status = Status.WORKING;
                        break;

                    case 8:
                    {
                        // aborted: elements being deleted keep their status
                        if (element.status == Status.DELETING || element.status == Status.READY_TO_DELETE) {
                            // do nothing
                        } else {
                            element.status = Status.ERROR;
                            element.error = ErrorType.ABORTED;
                            // finish updating
                            removeFromUpdateQueue(idUnique);

                        }
                        break;
                    }

                    case 9:
                        element.status = Status.ERROR;
                        element.error = ErrorType.UNKNOWN;
                        removeFromUpdateQueue(idUnique);
                        break;

                    case 10:
                        element.status = Status.ERROR;
                        element.error = ErrorType.NO_SPACE;
                        // finish updating
                        removeFromUpdateQueue(idUnique);
                        break;

                    default:
                        break;
                }
                // The map is saved after any case; queue changes were already written by
                // removeFromUpdateQueue or saveUpdateQueue.
                saveElements();
            }

        }
        if (msg.what == UpdateEvent.OFFLINE_PACKAGE_DOWNLOAD_REST.ordinal()) {
            // rest call for downloading elements
            int elemId = msg.getData().getInt("elemid");
            // elem and downloadType carry ordinals of ElementKind and DownloadType; out-of-range
            // values throw.
            int elemOrdinal = msg.getData().getInt("elem");
            int downloadTypeOrdinal = msg.getData().getInt("downloadType");
            ElementKind elemKind = ElementKind.values()[elemOrdinal];
            DownloadElement.DownloadType downloadType = DownloadElement.DownloadType.values()[downloadTypeOrdinal];
            // The element starts with lastUpdate 0 and put replaces any existing entry for the
            // same id, so a later SET_UPDATE_ELEMENTS counts any remote lastUpdate above 0 as
            // newer.
            enqueueUpdate(new DownloadElement(elemId, elemKind,downloadType, Status.READY_TO_DOWNLOAD, Phase.CONNECTING, ErrorType.UNKNOWN,0));

        }
        if (msg.what == UpdateEvent.OFFLINE_PACKAGE_DOWNLOAD_STOP_REST.ordinal()) {
            // stop handler rest
            int elemId = msg.getData().getInt("elemid");
            int elemOrdinal = msg.getData().getInt("elem");
            // Stop and uninstall take the same path: the element is stopped, marked
            // READY_TO_DELETE and queued for deletion.
            enqueueDelete(elemOrdinal, elemId);
        }
        if (msg.what == UpdateEvent.OFFLINE_PACKAGE_UNINSTALL_REST.ordinal()) {
            // delete handler rest
            int elemId = msg.getData().getInt("elemid");
            int elemOrdinal = msg.getData().getInt("elem");

            enqueueDelete(elemOrdinal, elemId);
        }
        // Check updated elements in remote platform, for every launch element
        if (msg.what == UpdateEvent.SET_UPDATE_ELEMENTS.ordinal()){
            // Items are SElementToCheckUpdate records; remote ids with no local element are
            // skipped.
            List updateElements = msg.getData().getParcelableArrayList("elementsToCheckUpdate");
            if (updateElements != null) {
                // range elements and manage them
                logDebug(" ----> Checking updateElements");

                boolean updateQueueChanged = false;
                for (Object o : updateElements) {
                    SElementToCheckUpdate upee = (SElementToCheckUpdate) o;
                    // element exists locally: queue it when the remote copy is newer
                    if (elementsById.containsKey(upee.uniqueId)) {
                        DownloadElement elem = elementsById.get(upee.uniqueId);

                        logDebug("    ----> element:" + elem.uniqueId + " lastupdate:" + elem.lastUpdate
                                + "   - remote lastupdate:" + upee.lastUpdate);
                        // Queues only when the local copy is older and not paused: local 100 and
                        // remote 150 queue it, while equal values or a paused element leave it
                        // alone.
                        if (elem.lastUpdate < upee.lastUpdate
                                && elem.status != DownloadElement.Status.PAUSED) {
                            String uniqueId = elem.uniqueId;
                            if (!updateQueue.contains(uniqueId)) {
                                updateQueue.add(uniqueId);
                                // start updating if it is not running
                                startUpdaterLoop();
                                saveUpdateQueue();
                            }
                            updateQueueChanged = true;
                        }

                    }
                }
                if (updateQueueChanged) {
                    saveUpdateQueue();
                }
                // delete non existant elements in remote server
                boolean found = false;
                // Each local element whose uniqueId is missing from the remote list goes to
                // enqueueDelete; enqueueDelete changes only status and queues, not the map, so
                // this iteration is not disturbed.
                for (Iterator elitr = elementsById.values().iterator(); elitr
                        .hasNext(); ) {
                    DownloadElement elem = (DownloadElement) elitr.next();
                    found = false;
                    for (Object o : updateElements) {
                        SElementToCheckUpdate upee = (SElementToCheckUpdate) o;
                        if ((elem.uniqueId).equals(upee.uniqueId)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        logVerbose("----> element to delete: " + elem.uniqueId);
                        enqueueDelete(elem.kind.ordinal(), elem.elemId);
                    }
                }
            }
            // Returning here means no later branch runs for this message.
            return;
        }
        if (msg.what == UpdateEvent.SET_PROGRESS_VALUE.ordinal()) {
            // progress update for an element
            String idUnique = msg.getData().getString("elemidUnique");
            int progressCurrent = msg.getData().getInt("progressCurrent");
            DownloadElement elementSaved = elementsById.get(idUnique);
            // Progress is held in memory only; the next saveElements call writes it out.
            elementSaved.progress = progressCurrent;

        }
        if (msg.what == UpdateEvent.OFFLINE_PACKAGE_PAUSE_REST.ordinal()) {
            // pause download element
            int elemId = msg.getData().getInt("elemid");

            int elemOrdinal = msg.getData().getInt("elem");
            ElementKind elemKind = ElementKind.values()[elemOrdinal];

            String uniqueId = DownloadElement.buildUniqueId(elemKind, elemId);
            DownloadElement downloadElement = elementsById.get(uniqueId);
            // Elements already UPDATED are not paused.
            if (downloadElement != null && downloadElement.status != Status.UPDATED) {
                // stop element and mark it as paused after stoping
                downloadElement.status = Status.PAUSED;
                // PAUSED is set before stopElement so the saveElements inside it writes the paused
                // status, and the per-element branch above then skips results from the pass being
                // stopped.
                stopElement(downloadElement);
                downloadElement.status = Status.PAUSED;

                logDebug("pausing element: " + uniqueId);
            }

        }
        if (msg.what == UpdateEvent.OFFLINE_PACKAGE_CONTINUE_REST.ordinal()) {
            // continue download element
            int elemId = msg.getData().getInt("elemid");

            int elemOrdinal = msg.getData().getInt("elem");
            ElementKind elemKind = ElementKind.values()[elemOrdinal];

            String uniqueId = DownloadElement.buildUniqueId(elemKind, elemId);
            DownloadElement downloadElement = elementsById.get(uniqueId);
            // Only paused elements continue; enqueueUpdate puts the same object back, appends its
            // id to the queue and saves both.
            if (downloadElement != null && downloadElement.status == Status.PAUSED) {
                // mark it ready and queue it again
                downloadElement.status = Status.READY_TO_DOWNLOAD;
                enqueueUpdate(downloadElement);
                logDebug("continue element: " + uniqueId);

            }

        }

    }

    /**
     * Removes the first equal id, if present; the queue is saved either way.
     */
    public final void removeFromUpdateQueue(String uniqueId) {
        updateQueue.remove(uniqueId);
        saveUpdateQueue();
    }


    /**
     * elemOrdinal indexes ElementKind; unknown elements and ids already awaiting deletion are
     * ignored.
     */
    public void enqueueDelete(int elemOrdinal, int elemId) {
        ElementKind elemKind = ElementKind.values()[elemOrdinal];
        String uniqueId = DownloadElement.buildUniqueId(elemKind, elemId);
        DownloadElement downloadElement = elementsById.get(uniqueId);
        if (downloadElement != null && !deleteQueue.contains(uniqueId)) {
            // Set before stopElement so its saves record READY_TO_DELETE and an aborted result for
            // this element, handled in case 8, leaves the status unchanged.
            downloadElement.status = Status.READY_TO_DELETE;


            // pause services
            stopElement(downloadElement);

            if (!deleteQueue.contains(uniqueId)) {
                deleteQueue.add(uniqueId);
                startDeleterLoop();

                saveDeleteQueue();

            }
            logDebug("adding to delete element: " + uniqueId);

            saveElements();
        }

    }

    public void init() {
        // Repeat calls return at once, so files load and loop threads start only once per manager.
        if (initialized) {
            logDebug("init updater manager already initiated");
            return;
        }
        logDebug("Init update manager");

        // Must be set before the loads below, since every file path begins with baseDir.
        baseDir = app.filesPath;

        // does not care the value of the flag
        selectiveDownload = ( ((BlinkApp) BlinkApp.appContext).session == null
                || ((BlinkApp) BlinkApp.appContext).session.extras.get(selectiveDownloadActiveKey) != null);
        logDebug("Loading selective download data");
        // A missing or unreadable file yields null, which is replaced by an empty collection
        // below.
        updateQueue = (Queue) loadFromFile("updatequeue.db");
        deleteQueue = (Queue) loadFromFile("deletequeue.db");
        elementsById = (HashMap<String, DownloadElement>) loadFromFile("elements.db");
        if (elementsById == null) {
            logDebug("selective download elements init");
            elementsById = new HashMap<String, DownloadElement>();
        }
        if (updateQueue == null) {
            logDebug("selective download updateQueue init");
            updateQueue = new LinkedList();
        }
        if (deleteQueue == null) {
            logDebug("selective download deleteQueue init");
            deleteQueue = new LinkedList();
        }
        // instantiate database support class
        ElementDeleter deleter = ElementDeleter.getInstance();
        // The deleter gets this handler and an open writable database before the delete loop can
        // hand it work.
        deleter.handler = this;
        logDebug("Create or init BBDD");
        deleter.databaseHelper = new FilesDatabaseHelper((BlinkApp) BlinkApp.appContext);
        deleter.database = deleter.databaseHelper.getWritableDatabase();

        // Loops start after loading, so ids restored from disk resume without a new request.
        startUpdaterLoop();
        startDeleterLoop();

        initialized = true;
    }

    /**
     * Serializes to name.tmp, deletes name.old, renames the current name to name.old, then renames
     * name.tmp to name. Returns false after logging when any step throws, true otherwise.
     */
    public final boolean saveToFile(String file, Object object) {
        File destTmp;
        File dest = null;
        FileOutputStream fos;
        ObjectOutputStream os;
        try {

            destTmp = new File(baseDir + file + ".tmp");

            logDebug("---> Creando fichero:" + file);
            fos = new FileOutputStream(destTmp);
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(object);
                os.close();
            } finally {
                fos.close();
            }
            // keep the previous file as .old and move the new one in place
            dest = new File(baseDir + file);
            File oldDest = new File(baseDir + file + ".old");
            if (oldDest.exists()) {
                oldDest.delete();
            }
            if (dest.exists()) {
                dest.renameTo(oldDest);
            }

            File tmpdb = new File(baseDir + file + ".tmp");
            tmpdb.renameTo(dest);
        } catch (Exception e) {
            logException(e, "Error al salvar db " + file, true);
            return false;
        }
        return true;
    }

    /**
     * Tries the named file and, when it is missing or unreadable, name.tmp and then name.old, the
     * copies a save leaves between its renames: "elements.db" falls back to "elements.db.tmp",
     * then "elements.db.old". The suffix check stops those fallback calls from recursing further.
     * Returns null when all fail, logging the first file's exception if it had one.
     */
    public final Object loadFromFile(String file) {
        File file_in = new File(baseDir + file);

        Object data = null;
        Exception ex = null;

        if (file_in.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file_in);
                try {
                    ObjectInputStream oin = new ObjectInputStream(fis);
                    data = oin.readObject();
                    oin.close();
                } finally {
                    fis.close();
                }
                return data;
            } catch (Exception e) {
                ex = e;

            }

        }
        // proccess options only once
        if (!file.endsWith(".tmp")
                && !file.endsWith(".old")) {
            data = loadFromFile(file + ".tmp");
            if (data != null) {
                return data;
            } else {
                data = loadFromFile(file + ".old");
                if (data != null) {
                    return data;
                } else {
                    if (ex != null) {
                        logException(ex, "Error al leer db " + file, true);
                    }
                }
            }

        }
        return null;
    }


}
