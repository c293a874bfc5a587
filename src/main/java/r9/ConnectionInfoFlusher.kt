package r9

/** Flushes the stored connection info; its job's results are mapped by FlushConnectionInfoJobResultMapper. */
class ConnectionInfoFlusher
