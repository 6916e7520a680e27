// Stand-in for Fetch 2's DownloadBlock (com.tonyodev.fetch2core): one part of a download, as onStarted lists them.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
