/*
 * Runs the SDK's scheduled background jobs when the Android job scheduler starts them. Each start
 * first compares the stored connectivity flag with the live network state, then builds a loader
 * job for the job id. The remote config is loaded once per service instance, and the recurring job
 * is scheduled or cancelled to match it. The loader runs with an advertising id that is fetched
 * asynchronously the first time and cached afterwards. Completion reaches the scheduler through a
 * callback that holds the service weakly.
 */
package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.garrotor.advert.adattribution.AdvertisingInfoFetcher;
import com.garrotor.advert.adattribution.GeofenceAdapterFactory;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.config2.JobSettings;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.payload.AdvertisingId;
import com.garrotor.advert.payload.PayloadFactory;

import java.lang.ref.WeakReference;

/**
 * Job service that runs the SDK's scheduled background jobs.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class VerveSupportJobService extends JobService {
	/**
	 * Stays null until the first start that finds a loader, then is reused by later starts on this
	 * instance; updateJobSchedule reads it, so it must be set before that call.
	 */
	private RemoteConfig config;
	/**
	 * Set only inside the fetch callback, so each start that arrives while it is still null
	 * launches its own fetch.
	 */
	private AdvertisingId cachedAdvertisingId;

	/**
	 * Uses the loaded config when config loading is enabled and the load succeeds, otherwise the
	 * result of resolveConfig, so callers always get a non-null config.
	 */
	@SuppressLint("ApplySharedPref")
	@NonNull
	private RemoteConfig loadOrCreateConfig(@NonNull Context context) {
		RemoteConfig result = null;
		if (ConfigLoader.isEnabled(context)) {
			ConfigLoader loader = new ConfigLoader();
			result = loader.getConfig(context);

			if (result == null) {
				SettingsFactory settingsFactory = VerveAdSDK.getSettingsFactory(context);
				if (settingsFactory != null) {
					// When a config load fails, the config request settings are committed synchronously
					// before falling back.
					settingsFactory.getConfigRequestStore(context).edit(context).commit();
				}
			}
		}

		return result == null ? new ConfigLoader().resolveConfig() : result;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		int jobId = params.getJobId();
		// A negative id, or an id with no loader, returns false, which tells the scheduler no work
		// is pending.
		if (jobId > -1) {
			// Runs before the config is read, so a connectivity change is handled even if no job
			// loader exists for this id.
			syncConnectionState(jobId);

			LoaderJobFactory factory = new LoaderJobFactory();
			final LoaderJob loaderJob = factory.create(getApplicationContext(), jobId);

			if (loaderJob != null) {
				boolean started = false;

				if (config == null) {
					config = loadOrCreateConfig(getApplicationContext());
					SettingsFactory settingsFactory = VerveAdSDK.getSettingsFactory(getApplicationContext());
					if (settingsFactory != null) {
						try {
							// Best effort only. A failure reading the connection settings is ignored
							// and the job carries on.
							System.setProperty("Connection_Pr", String.valueOf(settingsFactory.getConnectionStore(getApplicationContext()).getConnectionPriority()));

						} catch (Exception ignored) {
						}
					}
				}

				updateJobSchedule();

				// Recurring jobs run only while the schedule is enabled; any other job id runs
				// whatever the schedule says.
				if (config.getScheduleConfig().isEnabled() || !AlarmHelper.isRecurringJob(jobId)) {
					if (cachedAdvertisingId == null) {
						AdvertisingInfoFetcher fetcher = new AdvertisingInfoFetcher();

						fetcher.fetch(getApplicationContext(), this, new AdvertisingInfoFetcher.ResultCallback() {
							@Override
							public void onResult(AdvertisingId advertisingId) {
								cachedAdvertisingId = advertisingId;

								if (!loaderJob.execute(getApplicationContext(), config, advertisingId, new JobFinishedCallback(VerveSupportJobService.this, params))) {
									jobFinished(params, false);
								}
							}
						});
						// Returns true while the fetch is in flight so the scheduler keeps the job
						// open; the callback calls jobFinished itself if the loader declines to
						// run.
						started = true;
					} else {
						// With a cached id the loader's own answer decides: false makes the
						// scheduler treat the job as already done.
						started = loaderJob.execute(getApplicationContext(), config, cachedAdvertisingId, new JobFinishedCallback(this, params));
					}
				}

				return started;
			}
		}

		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false asks the scheduler not to retry a job that was stopped early.
		return false;
	}

	/**
	 * Holds the service weakly, so a loader that finishes after the service is gone skips
	 * jobFinished.
	 */
	private static class JobFinishedCallback implements AdLoader.CompletionListener {
		private final WeakReference<VerveSupportJobService> serviceRef;
		private final JobParameters jobParams;

		JobFinishedCallback(VerveSupportJobService service, JobParameters jobParams) {
			serviceRef = new WeakReference<>(service);
			this.jobParams = jobParams;
		}

		private JobService getService() {
			return serviceRef.get();
		}

		@Override
		public void onFinished() {
			JobService service = getService();
			if (service != null) {
				service.jobFinished(this.jobParams, false);
			}
		}
	}

	/**
	 * Acts only when the connectivity changes and then stores the new value, so the next start
	 * compares against it.
	 */
	private void syncConnectionState(int currentJobId) {
		SettingsFactory settingsFactory = VerveAdSDK.getSettingsFactory(getApplicationContext());

		if (settingsFactory != null) {
			JobSettings jobSettings = settingsFactory.getJobSettings(getApplicationContext());
			boolean connected = LocationUtils.isConnected(this);
			boolean previouslyConnected = jobSettings.isConnected();
			// Same as connected != previouslyConnected; for example, now true and stored false
			// counts as a reconnect.
			boolean connectionChanged = (connected && !previouslyConnected) || (!connected && previouslyConnected);

			if (connectionChanged) {
				if (connected) {
					// schedule job 3000 unless it is the one running now
					if (currentJobId != 3000) {
						AlarmHelper.schedule(this, 3000, 60000);
					}
				} else {
					// On disconnect, the stored heading and location payloads are dropped and the
					// geofence database is reset.
					PayloadFactory.deleteStoredPayloads(getApplicationContext());
					GeofenceAdapterFactory.resetDatabase(getApplicationContext());
				}

				// store the new state
				jobSettings.edit(getApplicationContext()).setConnected(connected).commit();
			}
		}
	}

	/**
	 * Checks the existing alarm first, so repeated starts do not schedule the recurring job again,
	 * and an alarm left over after the schedule is disabled is cancelled.
	 */
	private void updateJobSchedule() {
		boolean alarmSet = AlarmHelper.isScheduled(getApplicationContext());

		if (config.getScheduleConfig().isEnabled()) {
			if (!alarmSet) {
				AlarmHelper.scheduleRecurring(getApplicationContext(), config, AlarmHelper.getRecurringJobId());
			}
		} else if (alarmSet) {
			// cancel the recurring job
			AlarmHelper.cancel(getApplicationContext(), AlarmHelper.getRecurringJobId());
		}
	}

}
