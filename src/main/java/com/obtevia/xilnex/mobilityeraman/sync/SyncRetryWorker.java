/*
 * Runs as a WorkManager job that asks XilnexSyncService to retry syncing. It always reports
 * success, so WorkManager never reschedules this work on its own.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SyncRetryWorker extends Worker {
    public SyncRetryWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        XilnexSyncService.retry(getApplicationContext());

        return ListenableWorker.Result.success();
    }
}
