package com.dralatec.traceback.internal;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists every field of an object's runtime class: it notifies the owning fetcher first, then
 * delegates to FieldFinder with the flags true and -1.
 */
final class DeclaredFieldGetter implements FieldGetter
{
    private KochavaAttributionFetcher owner;

    DeclaredFieldGetter(final KochavaAttributionFetcher owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(final Object o) {
        KochavaAttributionFetcher.onFieldListed(this.owner);
        return FieldFinder.getAllFields(o.getClass(), true, -1);
    }
}
