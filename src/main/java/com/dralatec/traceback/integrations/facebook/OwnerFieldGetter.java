package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class OwnerFieldGetter implements FieldGetter
{
    private AbstractFacebookAdListener owner;

    OwnerFieldGetter(AbstractFacebookAdListener owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object clazz)
    {
        return clazz.getClass().getDeclaredFields();
    }
}
