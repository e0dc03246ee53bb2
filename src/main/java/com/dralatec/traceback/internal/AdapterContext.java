package com.dralatec.traceback.internal;

/**
 * What {@link AttributionHandler} is given beside its tracker. Nothing is read from it.
 */
final class AdapterContext {
}
