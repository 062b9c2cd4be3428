package com.garvevo.mobilesdk.analytics.delivery;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsEventDAO;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.analytics.report.EventReport;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.persistence.DAOException;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * This class persists and/or delivers an { @link AnalyticsEvent event } to a report back end. If network is down and
 * event(s) is not deliverable, it persists the event into local storage for later delivery. If network comes back, class
 * sends first (chronologically oldest) failed then the more recently occurred events.
 * 
 *
 */
public class EventDelivery {
	private static final String PERSISTED_EVENTS_DELIVERY_THREAD = "PersistedEventsDeliveryThread";
	private static final SDKLogger LOGGER = SDKLogger.getInstance(EventDelivery.class);
	private final EventReport eventReport;
	private final NetworkMonitor networkMonitor;
	private CountDownLatch persistedEventsDeliveryLatch;
	private AtomicBoolean isDeliveryInProgress;

	private AtomicBoolean isDeviceConnected = new AtomicBoolean(false);
	private static final int PERSIST_EVENT_EXECUTORS_POOL_SIZE = 5;
	/**
	 * At most five event writes run against the persistence layer at once; further persistEvent
	 * calls queue in the pool.
	 */
	private ExecutorService persistEventThrottler = Executors.newFixedThreadPool(PERSIST_EVENT_EXECUTORS_POOL_SIZE);
	private static final int DEFAULT_RESEND_TIME_MILLISECONDS = 2 * 60 * 1000;
	/**
	 * Timer state is static, so every EventDelivery instance shares one timer, and constructing a
	 * new instance replaces it and resets both flags.
	 */
	private static Timer timer;
	/**
	 * True while a resend task is pending; the default two-minute retry is scheduled only when
	 * this flips from false to true, so failures never stack up default tasks.
	 */
	private static AtomicBoolean timerOn;
	/**
	 * Once set by stopTimer, pending tasks that still fire skip the resend but clear timerOn.
	 */
	private static AtomicBoolean timerDestroyed;

	private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {

		@Override
		public void onNetworkStateChanged(boolean deviceConnected) {
			// Kept current so delivery threads already running see a later disconnect and persist
			// instead of sending.
			isDeviceConnected.set(deviceConnected);

			if (isDeviceConnected.get()) {
				deliverPersistedEventsAndBlock();
			}
		}
	};

	public EventDelivery(NetworkMonitor nm) {
		this.networkMonitor = nm;
		this.eventReport = new EventReport();

		// Seeded before registering the listener so events delivered before the first network
		// callback use the real state.
		isDeviceConnected.set(networkMonitor.isDeviceConnected());
		this.networkMonitor.registerNetworkMonitorListener(networkMonitorListener);

		initTimer();

		isDeliveryInProgress = new AtomicBoolean(false);
	}

	/**
	 * Initialize the timer mechanism for persisted events delivery
	 */
	private void initTimer() {
		LOGGER.v("Timer mechanism initialized (not scheduled)");
		timer = new Timer();
		timerOn = new AtomicBoolean(false);
		timerDestroyed = new AtomicBoolean(false);
	}

	/**
	 * 
	 * Stores an analytics event into the persistence layer.
	 * 
	 * @param event
	 *            the analytics event
	 */
	public void persistEvent(final AnalyticsEvent event) {

		LOGGER.v("Trying to save event " + event + " to persistence.");
		LOGGER.d("Trying to save event " + event.getType() + " to persistence.");

		persistEventThrottler.execute(new SafeRunnable() {

			@Override
			public void safeRun() {
				try {
					AnalyticsPersistenceClient.getAnalyticsEventDAO().createEvent(event);
					LOGGER.d("Event " + event.getType() + " added to persistence.");
				} catch (DAOException e) {
					LOGGER.e("Could not persist the event.", e);
				}
			}
		});
	}

	/**
	 * INTERNAL. Deletes the analytics events that has expired on the persistence layer.
	 */
	private void deleteExpiredEvents() {
		LOGGER.d("deleteExpiredEvents() called.");
		Thread deleteExpiredEventsThread = new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {
				try {
					AnalyticsPersistenceClient.getAnalyticsEventDAO().deleteExpiredEvents();
				} catch (DAOException e) {
					LOGGER.e("Failed to clear up expired analytics events.", e);
				}
			}
		}, "ExpiredAnalyticsEventsCleanerThread");

		deleteExpiredEventsThread.start();
	}

	/**
	 * INTERNAL. Polls and delivers persisted events which are waiting to be delivered (if any).
	 */
	private void deliverPersistedEventsAndBlock() {
		// Checked and set in one step, so of two near-simultaneous triggers only one starts a
		// delivery thread.
		if (isDeliveryInProgress.compareAndSet(false, true)) {
			LOGGER.d("deliverPersistedEvents() called.");

			// New events wait on this latch so stored events are read before the new one is sent,
			// keeping the oldest first.
			persistedEventsDeliveryLatch = new CountDownLatch(1);
			LOGGER.d("persisted events delivery latch acquired.");

			Thread persistedEventsDeliveryThread = new Thread(new SafeRunnable() {

				@Override
				public void safeRun() {
					try {
						if (isDeviceConnected.get()) {
							LOGGER.d("Check for stored events.");
							AnalyticsEventDAO analyticsEventDAO = AnalyticsPersistenceClient.getAnalyticsEventDAO();
							List<AnalyticsEvent> events = analyticsEventDAO.getEvents();
							// Released right after reading, not after sending, so new events wait
							// only for the database read and not for every resend.
							persistedEventsDeliveryLatch.countDown();
							persistedEventsDeliveryLatch = null;

							if (events != null && events.size() > 0) {

								LOGGER.d("Found " + events.size() + " events waiting to be delivered.");
								for (AnalyticsEvent event : events) {
									// Each event is removed before it is resent; a failed send
									// persists it again as a new entry through the failure
									// callback.
									analyticsEventDAO.deleteEvent(event);
									// False so a stored APP_START event cannot start another
									// cleanup and persisted-events pass.
									deliver(event, event.getConfiguration(), false);
								}
							} else {
								LOGGER.d("No events to deliver from the persistency.");
							}
						}
					} catch (DAOException e) {
						LOGGER.e("Could not read persisted events.", e);
					} finally {
						// Covers the disconnected and failed-read paths, where the latch was never
						// released in the try block.
						if (persistedEventsDeliveryLatch != null) {
							persistedEventsDeliveryLatch.countDown();
							persistedEventsDeliveryLatch = null;
						}
						isDeliveryInProgress.set(false);
					}
				}
			}, PERSISTED_EVENTS_DELIVERY_THREAD);

			persistedEventsDeliveryThread.start();
		}
	}

	/**
	 * INTERNAL.
	 * 
	 * @param event
	 *            the current event which is to be delivered
	 * @param configuration
	 *            the configuration in use
	 * @param actOnAppStartEvent
	 *            whether a (valid) app first start event may trigger delivery of currently persisted events
	 */
	private void deliver(AnalyticsEvent event, final GarvevoMobileAnalyticsConfiguration configuration,
			boolean actOnAppStartEvent) {

		// Only events coming in through the public deliver trigger cleanup and resend; stored
		// events being resent pass false.
		if (actOnAppStartEvent && event.getType().equals(AnalyticsEventType.APP_START)) {
			// it's a valid app start event, so run cleanup
			LOGGER.d("Acting on app first start: calling expired events cleanup and delivering persisted events.");
			deleteExpiredEvents();

			if (isDeviceConnected.get()) {
				deliverPersistedEventsAndBlock();
			}
		}

		waitAndDeliver(event, configuration);
	}

	/**
	 * INTERNAL.
	 * 
	 * @param event
	 *            the current event which is to be delivered
	 * @param configuration
	 *            the configuration in use
	 */
	private void waitAndDeliver(final AnalyticsEvent event, final GarvevoMobileAnalyticsConfiguration configuration) {
		Thread deliverEventThread = new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {
				// Null means no persisted delivery is running or its read has already finished, so
				// the event goes out at once. Read once: the delivery thread clears the field.
				CountDownLatch latch = persistedEventsDeliveryLatch;
				if (latch != null) {
					LOGGER.d("Wait for persisted events delivery latch to release.");
					try {
						// Bounded to three seconds, so a slow database read delays the new event
						// at most that long before it is sent anyway.
						latch.await(3l, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// parent thread told us to quit
					}
					LOGGER.d("Wait for persisted events delivery over.");
				}

				if (isDeviceConnected.get()) {
					LOGGER.v("Trying to send event " + event);
					LOGGER.d("Trying to send event " + event.getType());
					eventReport.sendRequest(event, configuration, new EventReport.EventReportCallback() {

						@Override
						public void onSuccess(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration) {
							LOGGER.v("Event delivered: " + event);
							LOGGER.d("Event delivered: " + event.getType());
						}

						@Override
						public void onFailed(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration,
								Throwable e, final Date retryAfterDate) {

							// if a retry date is given, set the timer task to search into database at
							// that date and try to deliver the events.
							// if not, schedule for default time (2min)
							if (retryAfterDate != null) {
								// cancel any previously scheduled tasks
								timer.cancel();
								// A server-given retry date replaces any pending task, whether a
								// default one or an earlier dated one.
								timerOn.set(true);
								// A cancelled Timer cannot take new tasks, so a fresh one is
								// needed before scheduling.
								timer = new Timer();

								LOGGER.d("Old tasks have been canceled.");

								// schedule a task for current delivery date and search for events to be resent
								try {
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											if (!timerDestroyed.get())
												deliverPersistedEventsAndBlock();
											timerOn.set(false);
										}
									}, retryAfterDate);

									LOGGER.d("Timer set for date: " + retryAfterDate);
								} catch (java.lang.IllegalStateException e1) {
									// intentionally left blank.
								}
							} else if (timerOn.compareAndSet(false, true)) {
								// no retry date and no timer running:
								// schedule to check for events after 2 minutes
								try {
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											if (!timerDestroyed.get())
												deliverPersistedEventsAndBlock();
											timerOn.set(false);
										}
									}, DEFAULT_RESEND_TIME_MILLISECONDS);

									LOGGER.d("Timer set for default period (in milliseconds): "
											+ DEFAULT_RESEND_TIME_MILLISECONDS);
								} catch (java.lang.IllegalStateException e2) {
									// intentionally left blank. This should only be the case of IllegalStateException:
									// Task already scheduled or cancelled.
								}
							}

							// The event is stored whichever timer branch ran, so the scheduled
							// pass will find it.
							persistEvent(event);
							LOGGER.e("Failed to deliver event.", e);
						}
					});
				} else {
					// Offline events go straight to storage; the network listener resends them
					// when the device reconnects.
					persistEvent(event);
				}
			}
		}, "DeliverEventThread");
		deliverEventThread.start();
	}

	/**
	 * 
	 * Delivers an event. If event is a valid { @link AnalyticsEventType#APP_START start event }, any persisted events
	 * are tried to be delivered and expired events are deleted
	 * 
	 * @param event
	 *            the current event which is to be delivered
	 * @param configuration
	 *            the configuration in use
	 */
	public void deliver(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration) {
		deliver(event, configuration, true);
	}

	/**
	 * Stops the retriggering of the requests for the persisted events.
	 */
	public void stopTimer() {
		// Set first so a task already running skips the resend.
		timerDestroyed.set(true);
		// Cancels only the current static timer; a later dated failure creates a new one, though
		// its task then does nothing.
		timer.cancel();
		timerOn.set(false);
		LOGGER.v("Timer destroyed. All tasks are canceled.");
	}
}
