/*
 * Index states set by the indexer service's checks and rebuilds.
 */
package com.brametix.indexer.service;

public enum IndexStatus
{
    IndexNotFound, IndexOld, IndexLatest, None, Error
}
