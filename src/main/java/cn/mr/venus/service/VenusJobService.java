/*
 * Logs job start and stop, and finishes each started job on the main thread after an AsyncTask
 * whose background step only passes the parameters through. onStartJob returns true, so the job
 * counts as running until jobFinished is called. onStopJob returns false, so the system does not
 * reschedule a stopped job.
 */
package cn.mr.venus.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VenusJobService extends JobService {

	private BackgroundTask backgroundTask = new BackgroundTask();

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.i("thom", "start job id " + params.getJobId());
		backgroundTask = new BackgroundTask();
		backgroundTask.execute(params);
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Log.i("thom", "stop job id " + params.getJobId());
		backgroundTask.stopJob(params);
		return false;
	}

	private class BackgroundTask extends AsyncTask<JobParameters, Void, JobParameters[]> {

		@Override
		protected JobParameters[] doInBackground(JobParameters... params) {
			Log.i("thom", "job schedule background task");
			return params;
		}

		@Override
		protected void onPostExecute(JobParameters[] params) {
			for (JobParameters jobParameters : params) {
				// hasJobBeenStoppted always returns false, so every job passed in is finished
				// without rescheduling.
				if (!hasJobBeenStoppted(jobParameters)) {
					Log.i("thom", "finishing job with id " + jobParameters.getJobId());
					jobFinished(jobParameters, false);
				}
			}
		}

		public boolean stopJob(JobParameters params) {
			Log.i("thom", "stop task job id " + params.getJobId());
			return false;
		}

		private boolean hasJobBeenStoppted(JobParameters params) {
			return false;
		}
	}
}
