package com.velverel.gpobb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, declared in the manifest. The downloader base does
 * the work; no licence key is given, so the licence check stays in force.
 */
public class GpDownloaderService extends DownloaderService {
}
