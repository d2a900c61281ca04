/*
 * Delivers message objects to registered receivers by message class, in priority order and on a
 * chosen thread, and forwards native-to-Flutter messages to an attached channel. post puts each
 * message on a priority queue. A daemon dispatch thread takes the messages one at a time. For each
 * live receiver whose class accepts a message, it schedules onReceive on the main-thread handler
 * or on a handler bound to a second daemon looper thread, applying the message's delay there.
 * Receivers are held weakly, and collected ones are dropped during dispatch and when counted.
 */
package ai.enjoy.mgr.msgdispatcher;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;
import ai.enjoy.mgr.msgdispatcher.flutter.MessageDispatcherChannel;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";

    /**
     * post refuses a new message with IllegalStateException once this many are waiting.
     */
    private static final int MAX_QUEUE_SIZE = 1000;

    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Ordered by PriorityMessage.compareTo: a higher priority is taken first, and equal priorities
     * are taken by earlier creation time.
     */
    private final PriorityBlockingQueue<PriorityMessage> messageQueue = new PriorityBlockingQueue<>();

    /**
     * Copy-on-write, so dispatch, cleanup and unregister iterate a snapshot while other threads
     * add or remove wrappers, without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ReceiverWrapper<?>> receivers = new CopyOnWriteArrayList<>();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned on the background thread once its looper is prepared, so it can still be null just
     * after construction.
     */
    private Handler backgroundHandler;
    private Looper backgroundLooper;

    private Thread dispatchThread;

    private MessageDispatcherChannel flutterMethodChannel;

    /**
     * Holder idiom: the instance, and with it both threads, is created on the first getInstance
     * call, and class initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static final MessageDispatcher instance = new MessageDispatcher();
    }

    public static MessageDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    public void setFlutterMethodChannel(MessageDispatcherChannel flutterMethodChannel) {
        this.flutterMethodChannel = flutterMethodChannel;
    }

    /**
     * Neither thread waits for the other, so an early dispatch may run before backgroundHandler
     * exists.
     */
    private MessageDispatcher() {
        startBackgroundThread();
        startDispatchThread();
    }

    /**
     * Gives background receivers a looper of their own so postDelayed can schedule them off the
     * main thread. Looper.loop blocks until shutdown quits the looper.
     */
    private void startBackgroundThread() {
        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                backgroundLooper = Looper.myLooper();
                backgroundHandler = new Handler(backgroundLooper);
                Looper.loop();
            }
        });
        backgroundThread.setName("MessageDispatcher-Background");
        backgroundThread.setDaemon(true);
        backgroundThread.start();
    }

    /**
     * take blocks while the queue is empty, so the thread sleeps until post offers something. An
     * interrupt restores the flag and ends the loop. Any other exception from dispatchMessage is
     * printed, and the loop moves on to the next message.
     */
    private void startDispatchThread() {
        if (isRunning.get()) {
            return;
        }

        isRunning.set(true);
        dispatchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning.get() || !messageQueue.isEmpty()) {
                    try {
                        PriorityMessage nextMessage = messageQueue.take();
                        if (nextMessage != null) {
                            dispatchMessage(nextMessage);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dispatchThread.setName("MessageDispatcher-Thread");
        dispatchThread.setDaemon(true);
        dispatchThread.start();
    }

    /**
     * The receiver is held only weakly, so the caller must keep a strong reference or it silently
     * stops getting messages. Registering the same receiver twice adds two wrappers, and it is
     * then called twice per message.
     */
    public <T> void register(MessageReceiver<T> receiver, Class<T> messageClass, boolean onUiThread) {
        if (receiver == null || messageClass == null) {
            throw new IllegalArgumentException("Receiver and messageClass cannot be null");
        }

        ReceiverWrapper<T> wrapper = new ReceiverWrapper<>(receiver, messageClass, onUiThread);
        receivers.add(wrapper);
    }

    public <T> void register(MessageReceiver<T> receiver, Class<T> messageClass) {
        register(receiver, messageClass, true);
    }

    /**
     * 取消注册消息接收器
     */
    public <T> void unregister(MessageReceiver<T> receiver) {
        if (receiver == null) {
            return;
        }

        // Compares by identity and removes only the first matching wrapper.
        for (ReceiverWrapper<?> wrapper : receivers) {
            @SuppressWarnings("unchecked")
            ReceiverWrapper<T> typedWrapper = (ReceiverWrapper<T>) wrapper;
            if (typedWrapper.getReceiver() == receiver) {
                receivers.remove(wrapper);
                return;
            }
        }
    }

    /**
     * Higher priority values leave the queue first. The delay is not applied here: the message is
     * queued at once, and delayMilliseconds goes to the handler at dispatch time. A delayed
     * high-priority message therefore still leaves the queue before lower-priority ones.
     */
    public void post(Object message, int priority, long delayMilliseconds) throws IllegalStateException {
        if (message == null) {
            return;
        }


        if (messageQueue.size() >= MAX_QUEUE_SIZE) {
            throw new IllegalStateException("Message queue is full. Current size: " + messageQueue.size() + ", Max size: " + MAX_QUEUE_SIZE);
        }

        PriorityMessage priorityMessage = new PriorityMessage(message, priority, delayMilliseconds);

        messageQueue.offer(priorityMessage);
    }

    public void post(Object message) throws IllegalStateException {
        post(message, 0, 0);
    }

    /**
     * Matches against the class captured when the message was created, and a supertype also
     * matches. For example, a receiver registered for Object gets every message.
     */
    private void dispatchMessage(PriorityMessage priorityMessage) {

        Object message = priorityMessage.getMessage();
        long delayMilliseconds = priorityMessage.getDelayMillis();
        Class<?> messageClass = priorityMessage.getMessageClass();

        if (message == null || messageClass == null) {
            return;
        }

        // Receivers are matched and pruned in one pass, and the collected wrappers go in a single
        // removeAll, so the copy-on-write array is copied once.
        List<ReceiverWrapper<?>> receiversToNotify = new ArrayList<>();
        List<ReceiverWrapper<?>> receiversToRemove = new ArrayList<>();

        for (ReceiverWrapper<?> wrapper : receivers) {
            if (wrapper.isRecycled()) {
                receiversToRemove.add(wrapper);
                continue;
            }

            if (wrapper.matches(messageClass)) {
                receiversToNotify.add(wrapper);
            }
        }

        if (!receiversToRemove.isEmpty()) {
            receivers.removeAll(receiversToRemove);
        }

        for ( ReceiverWrapper<?> wrapper : receiversToNotify) {
            // Checked again because the receiver may be collected between the two passes.
            if (wrapper.isRecycled()) {
                receivers.remove(wrapper);
                continue;
            }

            // The local reference keeps the receiver reachable until the scheduled callback runs.
            @SuppressWarnings("unchecked")
            MessageReceiver<Object> receiver = (MessageReceiver<Object>) wrapper.getReceiver();

            if (receiver == null) {
                receivers.remove(wrapper);
                continue;
            }

            // Each callback catches its own exceptions, so one failing receiver does not stop the
            // others or the thread running it.
            if (wrapper.isDispatchOnUiThread()) {
                uiHandler.postDelayed(() -> {
                    try {
                        receiver.onReceive(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, delayMilliseconds);
            } else {
                if (backgroundHandler != null) {
                    backgroundHandler.postDelayed(() -> {
                        try {
                            receiver.onReceive(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, delayMilliseconds);
                } else {

                    // Reached only before the background looper is set up: the receiver then runs
                    // at once on the dispatch thread, without the delay.
                    try {
                        receiver.onReceive(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removing while iterating works because the loop walks a snapshot.
     */
    private void cleanupRecycledReceivers() {
        for (ReceiverWrapper<?> wrapper : receivers) {
            if (wrapper.isRecycled()) {
                receivers.remove(wrapper);
            }
        }
    }

    public int getQueueSize() {
        return messageQueue.size();
    }

    public int getReceiverCount() {
        cleanupRecycledReceivers();
        return receivers.size();
    }

    public void clearQueue() {
        messageQueue.clear();
    }


    /**
     * Clears the flag, interrupts the blocked take and quits the background looper. Callbacks
     * already posted to the main handler are left in place.
     */
    public void shutdown() {
        isRunning.set(false);

        if (dispatchThread != null) {
            dispatchThread.interrupt();
        }

        if (backgroundLooper != null) {
            backgroundLooper.quit();
        }

        messageQueue.clear();
        receivers.clear();
    }

    /**
     * Bypasses the queue: the message goes straight to the channel on the calling thread.
     */
    public void postFlutterMessage(INativeToFlutterMessage message) {
        if(message != null && flutterMethodChannel != null) {
            flutterMethodChannel.post(message);
        }
    }
}
