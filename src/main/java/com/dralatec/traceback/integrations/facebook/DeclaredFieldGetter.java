package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists the fields declared directly on the object's runtime class, inherited ones excluded, for
 * the reflective field searches.
 */
final class DeclaredFieldGetter implements FieldGetter
{
    private AbstractFacebookAdListener owner;

    DeclaredFieldGetter(AbstractFacebookAdListener owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object object)
    {
        return object.getClass().getDeclaredFields();
    }
}
